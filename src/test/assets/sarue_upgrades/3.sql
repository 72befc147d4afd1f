INSERT INTO Passo (versao) VALUES ('3');
