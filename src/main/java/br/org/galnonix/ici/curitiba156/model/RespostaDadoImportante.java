/*
 * Stores and reads back, per Solicitacao, a list of text pairs (DadoImportante, Descricao) in the
 * SQLite table DADOIMPORTANTE. Writing goes through insert, which calls clear with the same
 * database handle to delete the Solicitacao's old rows and then adds one row per list entry.
 * Reading goes through getRespostaDadoImportanteList, which selects the columns named by
 * getSqlStatement and turns each row into an object with getSqlStatementResult, so those two
 * methods must list the columns in the same order. Write methods join a transaction passed in, or,
 * when given null, open the write database and own a transaction themselves.
 */
package br.org.galnonix.ici.curitiba156.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;
import br.org.galnonix.ici.icilibrary.model.database.IntegerIt;

import java.util.ArrayList;
import java.util.List;

public class RespostaDadoImportante implements BaseColumns {
    public static interface FIELDS {
        public static interface SOLICITACAO {public static final String NAME = "Solicitacao";public static final String TYPE = "INTEGER";}
        public static interface DADO_IMPORTANTE {public static final String NAME = "DadoImportante";public static final String TYPE = "TEXT";}
        public static interface DESCRICAO {public static final String NAME = "Descricao";public static final String TYPE = "TEXT";}
        public static interface ID {public static final String NAME = "_id";public static final String TYPE = "INTEGER";}
    }
    public static final String TABLE = "DADOIMPORTANTE";
    public static final String PREFIX = "DAIM";
    public static final String PREFIX_DOT = PREFIX + ".";

    /**
     * _id is an INTEGER PRIMARY KEY that insert never sets, so SQLite assigns it; listing by _id
     * returns rows in that order. Every row must point to an existing SOLICITACAO _id.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE
        + "(" +
        FIELDS.ID.NAME + " " + FIELDS.ID.TYPE + " CONSTRAINT PK_" + TABLE + "_ID PRIMARY KEY, " +
        FIELDS.SOLICITACAO.NAME + " " + FIELDS.SOLICITACAO.TYPE + " NOT NULL, " +
        FIELDS.DADO_IMPORTANTE.NAME + " " + FIELDS.DADO_IMPORTANTE.TYPE + " NOT NULL, " +
        FIELDS.DESCRICAO.NAME + " " + FIELDS.DESCRICAO.TYPE + " NOT NULL, " +
        "CONSTRAINT " + "FK_" + TABLE + "_SOLICITACAO FOREIGN KEY (" + FIELDS.SOLICITACAO.NAME + ") REFERENCES SOLICITACAO(" + FIELDS.ID.NAME + ") " +
        ")";

    // Fim CREATE

    public String DadoImportante;
    public String Descricao;

    /**
     * Deletes every row of the given Solicitacao and does nothing when it is null or its id is not
     * positive. With a non-null sqdb the delete joins the caller's transaction and committing is
     * left to the caller.
     */
    private static void clear(SQLiteDatabase sqdb, Solicitacao solicitacao) throws Exception {
        boolean startTransaction = sqdb == null;
        try {
            if (startTransaction) {
                sqdb = DataBaseICI.getWriteDatabase();
                sqdb.beginTransaction();
            }
            // The id is concatenated into the WHERE text. For id 42 this gives "Solicitacao = 42".
            if (solicitacao != null && solicitacao.id > 0)
                sqdb.delete(TABLE, FIELDS.SOLICITACAO.NAME + " = " + solicitacao.id, null);

            if (startTransaction) {
                sqdb.setTransactionSuccessful();
                sqdb.endTransaction();
            }
        } catch (Exception ex) {
            // Ending an owned transaction without setTransactionSuccessful rolls it back; the
            // exception is then rethrown to the caller.
            if (startTransaction)
                sqdb.endTransaction();
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Returns an empty list, with no query, when solicitacao is null or its id is not positive.
     * The cursor is closed in finally whether or not the read fails.
     */
    public static List<RespostaDadoImportante> getRespostaDadoImportanteList(Solicitacao solicitacao) throws Exception {
        List<RespostaDadoImportante> list = new ArrayList<RespostaDadoImportante>();
        SQLiteCursor cursor = null;
        try {
            if (solicitacao != null && solicitacao.id > 0l) {
                String sqlStatement = getSqlStatement(PREFIX);
                String where = FIELDS.SOLICITACAO.NAME + " = " + solicitacao.id;

                SQLiteDatabase sqdb = DataBaseICI.getReadDatabase();
                String sql = "SELECT " + sqlStatement + " FROM " + TABLE + " " + PREFIX + " WHERE " + where + " ORDER BY " + FIELDS.ID.NAME;
                cursor = (SQLiteCursor) DataBaseICI.execRead(sql, sqdb);
                if (cursor != null)
                    while(cursor.moveToNext()) {
                        // A fresh position of 0 is needed for every row, because
                        // getSqlStatementResult advances it once per column it reads; reusing it
                        // would start the next row past the last column.
                        IntegerIt integerIt = new IntegerIt(0);
                        list.add(getSqlStatementResult(integerIt, cursor));
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * With prefix "DAIM" this gives " DAIM.DadoImportante,  DAIM.Descricao"; with no prefix value
     * only the bare column names are listed. The order must match getSqlStatementResult.
     */
    public static String getSqlStatement(String prefix) {
        String str = " ";
        if (Util.temValor(prefix))
            str = " " + prefix + ".";
        return str +
                FIELDS.DADO_IMPORTANTE.NAME + ", " +
                str + FIELDS.DESCRICAO.NAME;
    }

    /**
     * Reads two string columns starting at the current position and leaves the position after
     * them, so a caller mapping a wider row can continue from there.
     */
    public static RespostaDadoImportante getSqlStatementResult(IntegerIt position, Cursor cursor) {
        RespostaDadoImportante registro = new RespostaDadoImportante();
        registro.DadoImportante = cursor.getString(position.add());
        registro.Descricao = cursor.getString(position.add());
        return registro;
    }


    /**
     * Replaces all rows of the Solicitacao with its RespostasDadoImportante list: the old rows
     * are cleared first, so a null or empty list leaves none.
     */
    public static Solicitacao insert(Solicitacao solicitacao, SQLiteDatabase sqdb) throws Exception {
        // Validation runs before any database work, so an invalid call opens no transaction.
        if (solicitacao == null || solicitacao.id <= 0)
            throw new Exception("Não é permitido valores null");
        boolean startTransaction = sqdb == null;
        try {
            if (startTransaction) {
                sqdb = DataBaseICI.getWriteDatabase();
                sqdb.beginTransaction();
            }
            // Passing the same sqdb puts the delete and the inserts in one transaction, so a
            // failing insert also undoes the delete when this method owns the transaction.
            clear(sqdb, solicitacao);
            if (solicitacao.RespostasDadoImportante != null)
                for (RespostaDadoImportante dado : solicitacao.RespostasDadoImportante) {
                    ContentValues values = new ContentValues();
                    values.put(FIELDS.SOLICITACAO.NAME, solicitacao.id);
                    values.put(FIELDS.DADO_IMPORTANTE.NAME, dado.DadoImportante);
                    values.put(FIELDS.DESCRICAO.NAME, dado.Descricao);
                    // insertOrThrow throws on a constraint failure, such as a null DadoImportante
                    // against its NOT NULL column, and that leads to the rollback in the catch.
                    sqdb.insertOrThrow(TABLE, null, values);
                }
            if (startTransaction) {
                sqdb.setTransactionSuccessful();
                sqdb.endTransaction();
            }
        } catch (Exception ex) {
            if (startTransaction)
                sqdb.endTransaction();
            ex.printStackTrace();
            throw ex;
        }
        return solicitacao;
    }
}
