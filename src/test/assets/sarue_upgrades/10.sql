INSERT INTO Passo (versao) VALUES ('10');
