package com.welnerel.sonsmemesengracados.model;

import br.com.brarerio.SarueRecord;
import br.com.brarerio.interfaces.Entity;
import br.com.brarerio.persistence.Id;

/**
 * A test's own entity that is its own record, as SarueRecord's comment shows.
 */
@Entity
public class Favorito extends SarueRecord<Favorito> {

    @Id(autoIncrement = false)
    public Integer id;

    public String nome;
}
