/*
 * Data access for AudioMeme rows; all behavior comes from SarueRecord.
 */
package com.welnerel.sonsmemesengracados.dao;

import br.com.brarerio.SarueRecord;

import com.welnerel.sonsmemesengracados.model.AudioMeme;

public class AudioMemeDao extends SarueRecord<AudioMeme> {
}
