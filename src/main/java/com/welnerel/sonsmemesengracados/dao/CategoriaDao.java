/*
 * Data access for Categoria rows; all behavior comes from SarueRecord.
 */
package com.welnerel.sonsmemesengracados.dao;

import br.com.brarerio.SarueRecord;

import com.welnerel.sonsmemesengracados.model.Categoria;

public class CategoriaDao extends SarueRecord<Categoria> {
}
