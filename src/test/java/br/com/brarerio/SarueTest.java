/*
 * Robolectric tests of the ORM against the app's database and entities. They cover table creation,
 * upgrades, upserts, reads with joins, aggregates, iteration, deletion, batches and query logging.
 * The helpers read the schema from sqlite_master and one column from any query, so assertions
 * check the stored rows rather than only what the ORM returns. Entities are built from JSON or
 * with the playlist and funcionario helpers.
 */
package br.com.brarerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.GsonBuilder;
import com.welnerel.sonsmemesengracados.dao.AudioMemeDao;
import com.welnerel.sonsmemesengracados.dao.CategoriaDao;
import com.welnerel.sonsmemesengracados.model.AudioMeme;
import com.welnerel.sonsmemesengracados.model.Categoria;
import com.welnerel.sonsmemesengracados.model.Favorito;
import com.welnerel.sonsmemesengracados.model.Funcionario;
import com.welnerel.sonsmemesengracados.model.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SarueTest {

    /**
     * The pattern expects a literal '+' after the seconds and parsing stops there. A value ending
     * in +00:00 is therefore read in the default time zone, and the offset digits are ignored.
     */
    private static <T> T json(String json, Class<T> type) {
        // dates as the app's Gson reads the backend's
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'+'").create().fromJson(json, type);
    }

    private static SQLiteDatabase db() {
        return SarueApp.getSarueContext().getDatabase().getDB();
    }

    /**
     * Returns the CREATE statement SQLite keeps for that name, or null when there is none; the
     * cursor is closed even if reading fails.
     */
    private static String sql(String table) {
        Cursor c = db().rawQuery("SELECT sql FROM sqlite_master WHERE name=?", new String[]{table});
        try {
            return c.moveToNext() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Collects the first column of every row as strings, so ids 500 and 501 come back as "500" and
     * "501".
     */
    private static List<String> column(String query) {
        List<String> values = new ArrayList<>();
        Cursor c = db().rawQuery(query, null);
        while (c.moveToNext())
            values.add(c.getString(0));
        c.close();
        return values;
    }

    private static Playlist playlist(String nome, Categoria categoria) {
        Playlist playlist = new Playlist();
        playlist.nome = nome;
        playlist.categoria = categoria;
        return playlist;
    }

    private static Funcionario funcionario(String nome, Funcionario chefe) {
        Funcionario funcionario = new Funcionario();
        funcionario.nome = nome;
        funcionario.chefe = chefe;
        return funcionario;
    }

    /**
     * Checks the stored DDL text. A generated key gets AUTOINCREMENT, AudioMeme's given key does
     * not, and the playlist column rules all appear: length, NOT NULL, UNIQUE, a timestamp default
     * and a foreign key to Categoria.
     */
    @Test
    public void firstOpenCreatesATablePerEntityWithItsColumnRules() {
        String playlist = sql("playlist");
        assertTrue(playlist, playlist.contains("id INTEGER PRIMARY KEY AUTOINCREMENT"));
        assertTrue(playlist, playlist.matches(".*nome +TEXT\\(40\\) +NOT NULL +UNIQUE.*"));
        assertTrue(playlist, playlist.contains("criado DATETIME DEFAULT(CURRENT_TIMESTAMP)"));
        assertTrue(playlist, playlist.contains("Categoria_id INTEGER REFERENCES Categoria(id)"));

        String audioMeme = sql("AudioMeme");
        assertTrue(audioMeme, audioMeme.contains("id INTEGER PRIMARY KEY NOT NULL"));
        assertFalse(audioMeme, audioMeme.contains("AUTOINCREMENT"));
        assertNotNull(sql("Categoria"));
        assertNotNull(sql("Favorito"));
    }

    @Test
    public void upgradeRunsTheScriptsOfTheNewVersionsInNumberOrder() {
        // A new SarueDb is called directly, so onUpgrade runs on the already-open database with
        // whatever versions the test passes.
        SarueDb sarueDb = new SarueDb(SarueApp.getSarueContext());
        // 10.sql needs the table of 2.sql
        sarueDb.onUpgrade(db(), 1, 10);
        // Of the scripts up to 10, only 3 and 10 leave Passo rows. Numeric order puts 10 after 3,
        // where plain string order would put "10" before "3".
        assertEquals(Arrays.asList("3", "10"), column("SELECT versao FROM Passo ORDER BY id"));

        // 2.sql and 3.sql are not run again (2.sql would fail)
        sarueDb.onUpgrade(db(), 3, 10);
        // From version 3, only script 10 is newer, so it adds one more "10" row.
        assertEquals(Arrays.asList("3", "10", "10"), column("SELECT versao FROM Passo ORDER BY id"));

        db().execSQL("DROP TABLE Passo");
        // With Passo dropped, going from 1 to 3 runs 2.sql and 3.sql again, leaving only the row
        // from 3; script 10 lies beyond the target.
        sarueDb.onUpgrade(db(), 1, 3);
        assertEquals(Arrays.asList("3"), column("SELECT versao FROM Passo ORDER BY id"));
    }

    @Test
    public void upgradeWithoutScriptsAddsMissingTablesAndColumns() {
        db().execSQL("DROP TABLE playlist");
        db().execSQL("DROP TABLE Favorito");
        db().execSQL("CREATE TABLE Favorito (id INTEGER PRIMARY KEY)");

        // No script lies between 20 and 21, so the upgrade must recreate playlist and add nome to
        // the stripped Favorito on its own, without creating Passo.
        new SarueDb(SarueApp.getSarueContext()).onUpgrade(db(), 20, 21);

        assertNotNull(sql("playlist"));
        assertTrue(column("SELECT name FROM pragma_table_info('Favorito')").contains("nome"));
        assertTrue(column("SELECT name FROM sqlite_master WHERE name='Passo'").isEmpty());
    }

    @Test
    public void upsertInsertsThenUpdatesByKeyAndStoresJoinedObjectsFirst() {
        // The anonymous subclass gives SarueRecord a concrete Playlist type argument, as the named
        // DAOs do by extending it.
        SarueRecord<Playlist> playlists = new SarueRecord<Playlist>() {};
        Categoria categoria = json("{id: 7, title: 'Novelas'}", Categoria.class);
        Playlist playlist = playlist("manhã", categoria);

        // The first save inserts Categoria 7 together with the playlist and writes the generated
        // key into playlist.id.
        playlists.insertOnUpdate(playlist);
        assertNotNull("the generated key is read back", playlist.id);
        assertEquals("Novelas", column("SELECT title FROM Categoria WHERE id=7").get(0));

        playlist.nome = "tarde";
        // With id now set, the second save updates that same row, so only one playlist remains.
        playlists.insertOnUpdate(playlist);
        assertEquals(Arrays.asList("tarde"), column("SELECT nome FROM playlist"));

        AudioMemeDao memes = new AudioMemeDao();
        // Several objects are saved in one call, each keeping the id its JSON gave.
        memes.insertOnUpdate(new ArrayList<Object>(Arrays.asList(
                json("{id: 500, title: 'a', name: 'a.wav', categoria_id: 7}", AudioMeme.class),
                json("{id: 501, title: 'b', name: 'b.wav', categoria_id: 7}", AudioMeme.class))));
        assertEquals("a key that is not generated is kept",
                Arrays.asList("500", "501"), column("SELECT id FROM AudioMeme ORDER BY id"));

        // a failing write reaches the caller and leaves nothing of the upsert behind
        assertThrows(IllegalArgumentException.class, () -> playlists.insertOnUpdate(
                new ArrayList<Object>(Arrays.asList(playlist("noite", null), playlist(null, null)))));
        // The category insert runs before the failing playlist insert, so that category must be
        // undone as well.
        assertThrows(IllegalArgumentException.class, () -> playlists.insertOnUpdate(
                playlist(null, json("{id: 8, title: 'Esportes'}", Categoria.class))));
        assertEquals(Arrays.asList("tarde"), column("SELECT nome FROM playlist"));
        assertTrue(column("SELECT id FROM Categoria WHERE id=8").isEmpty());
    }

    @Test
    public void readsFillObjectsAndTheirJoins() {
        SarueRecord<Playlist> playlists = new SarueRecord<Playlist>() {};
        Categoria categoria = json("{id: 7, title: 'Novelas', imageUrl: 'x.png'}", Categoria.class);
        playlists.insertOnUpdate(playlist("manhã", categoria));
        playlists.insertOnUpdate(playlist("noite", categoria));

        List<Playlist> all = playlists.listAll();
        assertEquals(2, all.size());
        assertEquals("x.png", all.get(0).categoria.getImageUrl());
        // criado was never set in Java, so a non-null value shows the column default was read
        // back.
        assertNotNull("the @Temporal default", all.get(0).criado);

        Playlist noite = playlists.findById(all.get(1).id);
        assertEquals("noite", noite.nome);
        assertEquals(Integer.valueOf(7), noite.categoria.getId());

        assertEquals("manhã", playlists.query("nome=?", new String[]{"manhã"}).nome);
        // The fourth argument orders and the fifth limits: nome DESC with limit "1" keeps only
        // noite, which sorts above manhã.
        List<Playlist> ordered = playlists.query("nome<>?", new String[]{"x"}, null, "nome DESC", "1");
        assertEquals(1, ordered.size());
        assertEquals("noite", ordered.get(0).nome);
        assertEquals(2, playlists.lastWithQuery(Playlist.class, "SELECT * FROM playlist").size());

        // a join to its own type, and two joins to one table, each read under its own alias
        SarueRecord<Funcionario> funcionarios = new SarueRecord<Funcionario>() {};
        Funcionario pedro = funcionario("Pedro", funcionario("Ana", null));
        pedro.setor = categoria;
        pedro.lazer = json("{id: 9, title: 'Futebol', imageUrl: 'bola.png'}", Categoria.class);
        // Saving Pedro also saves Ana through chefe, plus Categoria 7 as setor and Categoria 9 as
        // lazer.
        funcionarios.insertOnUpdate(pedro);
        assertNotNull("the key of a row whose joins are null is read back", pedro.chefe.id);
        Funcionario lido = funcionarios.findById(pedro.id);
        assertEquals("Ana", lido.chefe.nome);
        assertEquals("x.png", lido.setor.getImageUrl());
        assertEquals("bola.png", lido.lazer.getImageUrl());
        assertEquals("a row whose join is null is listed too", 2, funcionarios.listAll().size());
    }

    @Test
    public void aggregatesReadTheFirstLastAndCount() {
        AudioMemeDao memes = new AudioMemeDao();
        assertNull(memes.lastResult("updatedAt"));
        assertEquals(0, SarueRecord.count(AudioMeme.class, null, null));

        // Ids go in out of order as 3, 9, 5, and id 5 has no updatedAt.
        memes.insertOnUpdate(json("{id: 3, title: 'c', updatedAt: '2026-01-05T10:00:00+00:00', novo: true}", AudioMeme.class));
        memes.insertOnUpdate(json("{id: 9, title: 'z', updatedAt: '2026-01-02T10:00:00+00:00'}", AudioMeme.class));
        memes.insertOnUpdate(json("{id: 5, title: 'e', novo: true}", AudioMeme.class));

        // firstResult and lastResult follow the key order: the lowest id, 3, is c and the highest,
        // 9, is z. The last one inserted, id 5, is neither.
        assertEquals("z", memes.lastResult().getTitle());
        assertEquals("c", memes.firstResult().getTitle());
        // Given a column name, lastResult returns that column's greatest stored value as text, not
        // the value on the last row. Id 9 holds the earlier time, and id 3 holds the later one,
        // which is what comes back.
        assertEquals("2026-01-05 10:00:00", memes.lastResult("updatedAt"));
        assertEquals(3, SarueRecord.count(AudioMeme.class, null, null));
        // Ids 3 and 5 are new and above 2, so the count is 2.
        assertEquals(2, SarueRecord.count(AudioMeme.class, "novo=? AND id>?", new String[]{"1", "2"}));
    }

    @Test
    public void findAsIteratorWalksTheMatchingRows() {
        for (String nome : new String[]{"ana", "bia", "caio"}) {
            Favorito favorito = new Favorito();
            // The key is the name's length plus its first letter's char code, which gives the
            // three names distinct ids.
            favorito.id = nome.length() + nome.charAt(0);
            favorito.nome = nome;
            favorito.insertOnUpdate(favorito);
        }

        // nome>'ana' keeps bia and caio, and nome DESC puts caio first; the iterator ends after
        // those two.
        Iterator<Favorito> iterator = SarueRecord.findAsIterator(Favorito.class, "nome>?", new String[]{"ana"}, null, "nome DESC", null);
        assertEquals("caio", iterator.next().nome);
        assertEquals("bia", iterator.next().nome);
        assertFalse(iterator.hasNext());
    }

    @Test
    public void deleteRemovesTheRowByItsKey() {
        CategoriaDao categorias = new CategoriaDao();
        Categoria categoria = json("{id: 4, title: 'a'}", Categoria.class);
        categorias.insertOnUpdate(categoria);
        categorias.insertOnUpdate(json("{id: 5, title: 'b'}", Categoria.class));

        // The row is found by the key of the object passed, 4, so row 5 stays.
        categorias.delete(categoria);
        assertEquals(Arrays.asList("5"), column("SELECT id FROM Categoria"));
    }

    @Test
    public void batchesAreAllOrNothingAndScriptsRun() {
        SarueRecord<Playlist> playlists = new SarueRecord<Playlist>() {};
        // A list is handled as one batch. In the later call, the duplicate nome breaks the table's
        // UNIQUE rule, and the new row c is undone with it.
        playlists.insertOnUpdateTeste(Arrays.asList(playlist("a", null), playlist("b", null)));
        assertEquals(Arrays.asList("a", "b"), column("SELECT nome FROM playlist ORDER BY nome"));

        Playlist duplicate = playlists.query("nome=?", new String[]{"b"});
        duplicate.nome = "a";
        assertThrows(IllegalArgumentException.class,
                () -> playlists.insertOnUpdateTeste(Arrays.asList(playlist("c", null), duplicate)));
        assertEquals("a failing item rolls the batch back",
                Arrays.asList("a", "b"), column("SELECT nome FROM playlist ORDER BY nome"));

        // Between beginTransaction and salva, single-object calls share one transaction, and both
        // rows are there once salva returns; executeScript then runs raw SQL.
        playlists.beginTransaction();
        playlists.insertOnUpdateTeste((Object) playlist("d", null));
        playlists.insertOnUpdateTeste((Object) playlist("e", null));
        playlists.salva();
        playlists.executeScript("DELETE FROM playlist WHERE nome='a'");
        assertEquals(Arrays.asList("b", "d", "e"), column("SELECT nome FROM playlist ORDER BY nome"));
    }

    @Test
    public void theCursorFactoryLogsQueriesOnlyWhenDebugIsOn() {
        // Each query gets its own in-memory database and factory, one with debug off and one with
        // it on.
        SQLiteDatabase.create(new SarueCursorFactory(false)).rawQuery("SELECT 'quiet'", null).moveToNext();
        SQLiteDatabase.create(new SarueCursorFactory(true)).rawQuery("SELECT 'logged'", null).moveToNext();

        // Logs writes under the Sarue tag, so this collects the factory's query lines.
        String log = ShadowLog.getLogsForTag("Sarue").toString();
        assertTrue(log, log.contains("SELECT 'logged'"));
        assertFalse(log, log.contains("quiet"));
    }
}
