/*
 * A category row keyed by the backend's id. Its meme list carries @Ignore, so it is left out of
 * the table; memes link back through their own categoria_id.
 */
package com.welnerel.sonsmemesengracados.model;

import br.com.brarerio.interfaces.Entity;
import br.com.brarerio.interfaces.Ignore;
import br.com.brarerio.persistence.Id;

import java.io.Serializable;
import java.util.List;

@Entity
public class Categoria implements Serializable {

    @Id(autoIncrement = false)
    private Integer id;
    private String title;
    private String imageUrl;

    @Ignore
    private List<AudioMeme> audioMemeAudios;

    public Integer getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<AudioMeme> getAudioMemeAudios() {
        return audioMemeAudios;
    }
}
