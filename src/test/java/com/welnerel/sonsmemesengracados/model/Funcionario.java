package com.welnerel.sonsmemesengracados.model;

import br.com.brarerio.interfaces.Entity;
import br.com.brarerio.persistence.Id;
import br.com.brarerio.persistence.JoinColumn;
import br.com.brarerio.persistence.ManyToOne;

/**
 * A test's own entity with a join to its own type and two joins to one table.
 */
@Entity
public class Funcionario {

    @Id
    public Long id;

    public String nome;

    @ManyToOne
    @JoinColumn(name = "chefe_id", referencedColumnName = "id")
    public Funcionario chefe;

    @ManyToOne
    @JoinColumn(name = "setor_id", referencedColumnName = "id")
    public Categoria setor;

    @ManyToOne
    @JoinColumn(name = "lazer_id", referencedColumnName = "id")
    public Categoria lazer;
}
