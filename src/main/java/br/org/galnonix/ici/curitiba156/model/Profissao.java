/*
 * Caches profession codes and names in the PROFISSAO table. insert(List) replaces the table
 * contents: in one transaction it clears every row and then inserts each item through
 * insert(Profissao, db), so a failure at any item leaves the previous list in place.
 * getProfissaoList reads all rows sorted by name, using the column list from getSqlStatement and
 * the row mapping in getSqlStatementResult.
 */
package br.org.galnonix.ici.curitiba156.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;
import br.org.galnonix.ici.icilibrary.model.database.IntegerIt;

import java.util.ArrayList;
import java.util.List;

public class Profissao {

    public static final String TABLE = "PROFISSAO";
    public static final String PREFIX = "PROF", PREFIX_DOT = PREFIX + ".";
    /**
     * Codigo is the primary key, so a second item with the same code makes insertOrThrow fail.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
            FIELDS.CODIGO.NAME + " " + FIELDS.CODIGO.TYPE + " CONSTRAINT PK_" + TABLE + "_ID PRIMARY KEY, " +
            FIELDS.NOME.NAME + " " + FIELDS.NOME.TYPE + " NOT NULL )";


    public int Codigo;
    public String Nome;

    public interface FIELDS {

        public interface CODIGO {

            public static final String NAME = "Codigo", TYPE = "INTEGER";
        }

        public interface NOME {

            public static final String NAME = "Nome", TYPE = "TEXT";
        }

    }

    /**
     * Yields the name alone, so text built from a Profissao shows Nome and not the code.
     */
    @Override
    public String toString() {
        return this.Nome;
    }

    /**
     * Private, and only called from insert(List) with that method's database, so the delete runs
     * inside the batch transaction.
     */
    private static void clear(SQLiteDatabase db) throws Exception {
        boolean isEnco = db == null;
        try {
            if (isEnco) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }
            db.delete(TABLE, null, null);
            if (isEnco) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }

        } catch (Exception e) {
            if (isEnco) {
                db.endTransaction();
            }
            e.printStackTrace();
            throw e;
        }
    }

    public static List<Profissao> getProfissaoList() throws Exception {
        List<Profissao> array = new ArrayList<>();
        SQLiteDatabase db = null;
        SQLiteCursor sqlCursor = null;
        try {
            // The PROF prefix here matches the alias given to the table in FROM.
            String fields = getSqlStatement(PREFIX);

            StringBuilder query = new StringBuilder();
            query.append("SELECT ").append(fields).
                    append(" FROM ").append(TABLE).append(" ").append(PREFIX).
                    append(" ORDER BY ").append(PREFIX_DOT).append(FIELDS.NOME.NAME);
            db = DataBaseICI.getReadDatabase();
            sqlCursor = (SQLiteCursor) DataBaseICI.execRead(query.toString(), db);
            if (sqlCursor != null) {
                while (sqlCursor.moveToNext()) {
                    // A new IntegerIt for each row restarts column reading for that row.
                    IntegerIt itInteger = new IntegerIt(0);
                    Profissao instance = getSqlStatementResult(itInteger,sqlCursor);
                    array.add(instance);
                }
            }

            return array;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (sqlCursor != null) {
                sqlCursor.close();
            }
        }
    }

    /**
     * With "PROF" this gives " PROF.Codigo,  PROF.Nome", which getSqlStatementResult reads as an
     * int and then a string.
     */
    public static String getSqlStatement(String table) {
        StringBuilder campos = new StringBuilder();
        table = Util.temValor(table) ? " " + table + "." : " ";
        campos.append(table).append(FIELDS.CODIGO.NAME);
        campos.append(", ").append(table).append(FIELDS.NOME.NAME);
        return campos.toString();
    }
    public static Profissao getSqlStatementResult(IntegerIt it, Cursor cursor) {
        Profissao profissao = new Profissao();
        profissao.Codigo =  cursor.getInt(it.add());
        profissao.Nome = cursor.getString(it.add());
        return profissao;
    }


    /**
     * A null list still clears the table and commits, leaving it empty.
     */
    public static void insert(List<Profissao> profissaoList) throws Exception {
        SQLiteDatabase db = null;
        try {
            db = DataBaseICI.getWriteDatabase();
            db.beginTransaction();
            clear(db);

            if (profissaoList != null) {
                for (int i = 0; i < profissaoList.size(); i++) {
                    Profissao solicitacao = profissaoList.get(i);
                    // Passing db makes each insert join this transaction instead of opening its
                    // own.
                    insert(solicitacao, db);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception e) {
            if (db != null) {
                db.endTransaction();
            }
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Rejects a null object, a Codigo of zero or less, or a Nome that Util.temValor does not
     * accept; thrown inside insert(List), this aborts the whole batch, clear included.
     */
    public static Profissao insert(Profissao profissao, SQLiteDatabase db) throws Exception {
        if (profissao == null || profissao.Codigo <= 0 || !Util.temValor(profissao.Nome)) {
            throw new Exception("Não é permitido valores null");
        }
        boolean isEnco = db == null;
        try {
            if (isEnco) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }
            ContentValues values = new ContentValues();
            values.put(FIELDS.CODIGO.NAME, profissao.Codigo);
            values.put(FIELDS.NOME.NAME, profissao.Nome);

            // The Codigo from the input is stored as given, so the returned object and the row
            // share the same key.
            db.insertOrThrow(TABLE, null, values);

            if (isEnco) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            return profissao;
        } catch (Exception e) {
            if (isEnco) {
                db.endTransaction();
            }
            e.printStackTrace();
            throw e;
        }
    }


}
