/*
 * A meme's row, built from the backend's JSON and stored through AudioMemeDao. Its id comes from
 * the backend and is not generated: the test expects the column as INTEGER PRIMARY KEY NOT NULL
 * without AUTOINCREMENT, and keeps ids 500 and 501 as given. The category object arrives with the
 * JSON, but only categoria_id is kept as the link.
 */
package com.welnerel.sonsmemesengracados.model;

import br.com.brarerio.interfaces.Entity;
import br.com.brarerio.interfaces.Ignore;
import br.com.brarerio.persistence.Id;

import java.io.Serializable;
import java.util.Date;

@Entity
public class AudioMeme implements Serializable {

    /**
     * Because the key is given rather than generated, saving a meme with id 3 again updates row 3
     * instead of adding a row.
     */
    @Id(autoIncrement = false)
    private Integer id;
    private String title;
    // nome do arquivo de áudio no S3 e na pasta "audio"
    private String name;
    /**
     * Points at Categoria.id; MainActivity copies it from audioMemeCategoria before saving.
     */
    private Integer categoria_id;
    private Date updatedAt;
    // quando foi marcado como novo
    private Date newDate;
    /**
     * The test counts new memes with novo=? and the value "1", so true is stored as 1.
     */
    private boolean novo;
    private boolean favorito;
    private boolean whatsaapLocal;

    /**
     * Left out of the table; MainActivity stores this category on its own before the meme.
     */
    @Ignore
    private Categoria audioMemeCategoria;

    // estado do download na lista (1 baixando, 2 cancelar) e seu progresso: não são colunas
    private transient int download;
    private transient int progressFile;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public Integer getCategoria_id() {
        return categoria_id;
    }

    public void setCategoria_id(Integer categoria_id) {
        this.categoria_id = categoria_id;
    }

    public Date getNewDate() {
        return newDate;
    }

    public void setNewDate(Date newDate) {
        this.newDate = newDate;
    }

    public void setNovo(boolean novo) {
        this.novo = novo;
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }

    public boolean isWhatsaapLocal() {
        return whatsaapLocal;
    }

    public void setWhatsaapLocal(boolean whatsaapLocal) {
        this.whatsaapLocal = whatsaapLocal;
    }

    public Categoria getAudioMemeCategoria() {
        return audioMemeCategoria;
    }

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public int getProgressFile() {
        return progressFile;
    }

    public void setProgressFile(int progressFile) {
        this.progressFile = progressFile;
    }
}
