package com.welnerel.sonsmemesengracados.model;

import br.com.brarerio.interfaces.Entity;
import br.com.brarerio.persistence.Column;
import br.com.brarerio.persistence.Id;
import br.com.brarerio.persistence.JoinColumn;
import br.com.brarerio.persistence.ManyToOne;
import br.com.brarerio.persistence.Table;
import br.com.brarerio.persistence.Temporal;
import br.com.brarerio.persistence.TemporalType;

import java.util.Date;

/**
 * A test's own entity, as a caller of the ORM writes one: a generated key, @Column options, a
 * @Temporal default and a @ManyToOne join to the app's Categoria.
 */
@Entity
@Table(name = "playlist")
public class Playlist {

    @Id
    public Long id;

    @Column(name = "nome", nullable = false, unique = true, length = 40)
    public String nome;

    @Temporal(TemporalType.TIMESTAMP)
    public Date criado;

    @ManyToOne
    @JoinColumn(referencedColumnName = "id")
    public Categoria categoria;
}
