/*
 * Maps rows of the TIPOLOGRADOURO table, one per TIPO text stored under a UF and CIDADE pair, to
 * TipoLogradouroModel objects and back. getSqlStatement builds the select list and
 * getSqlStatementResult reads a cursor row in that same column order, so the two must change
 * together. The public insert replaces the whole set for one UF and CIDADE: it deletes that pair's
 * rows with clear, then writes each model with the private insert, all in one transaction that it
 * opens itself when no database is passed. UF is stored upper case and CIDADE upper case through
 * Util.removeAccents, and getTipoLogradouro and clear apply the same steps to their arguments so
 * they match what was stored.
 */
package br.org.galnonix.ici.icilibrary.model.endereco;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ATENÇÃO: NÃO MEXER.
 */
public class TipoLogradouroModel implements BaseColumns {

    public static final String TABLE = "TIPOLOGRADOURO";
    /**
     * Alias given to the table in the FROM clause of getTipoLogradouro; PREFIX_DOT qualifies its
     * columns there.
     */
    public static final String PREFIX = "TPL";
    public static final String PREFIX_DOT = PREFIX + ".";
    /**
     * Unique key is TIPO, UF and CIDADE, as the types are kept and read per city. A second insert
     * of the same three throws from insertOrThrow.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
            FIELDS.ID.NAME + " " + FIELDS.ID.TYPE + " CONSTRAINT PK_" + TABLE + "_ID PRIMARY KEY, " +
            FIELDS.TIPO.NAME + " " + FIELDS.TIPO.TYPE + " NOT NULL, " +
            FIELDS.UF.NAME + " " + FIELDS.UF.TYPE + " NOT NULL, " +
            FIELDS.CIDADE.NAME + " " + FIELDS.CIDADE.TYPE + " NOT NULL, " +
            "CONSTRAINT UN_" + TABLE + "_UF UNIQUE (" + FIELDS.TIPO.NAME + ", " + FIELDS.UF.NAME + ", " + FIELDS.CIDADE.NAME + ") )";

    public TipoLogradouroModel() {
    }

    public TipoLogradouroModel(int id, String tipo, String uf, String cidade) {
        this.id = id;
        this.tipo = tipo;
        this.uf = uf;
        this.cidade = cidade;
    }

    public int id;
    public String tipo;
    public String uf;
    public String cidade;

    /**
     * Returns the four columns in ID, TIPO, UF, CIDADE order, each with a leading space; with
     * alias "TPL" it gives " TPL._id, TPL.TIPO, TPL.UF, TPL.CIDADE", and when Util.temValor(alias)
     * fails the names are left unqualified.
     */
    public static String getSqlStatement(String alias) {
        alias = Util.temValor(alias) ? " " + alias + "." : " ";
        return alias + FIELDS.ID.NAME + ", " +
                alias + FIELDS.TIPO.NAME + ", " +
                alias + FIELDS.UF.NAME + ", " +
                alias + FIELDS.CIDADE.NAME;
    }

    /**
     * Reads four consecutive columns from index i in the order getSqlStatement emits; i is a local
     * boxed copy, so the increments never change the caller's value. Index 0 fits a query whose
     * select list starts with these columns.
     */
    public static TipoLogradouroModel getSqlStatementResult(Integer i, Cursor res) {
        return new TipoLogradouroModel(res.getInt(i++),
                        res.getString(i++),
                        res.getString(i++),
                        res.getString(i++));
    }

    /**
     * Returns the types for one UF and CIDADE sorted by TIPO, an empty list when nothing matches,
     * or null when execRead gives no cursor. Neither uf nor cidade may be null, as toUpperCase is
     * called on both.
     */
    public static List<TipoLogradouroModel> getTipoLogradouro(String uf, String cidade) throws Exception {
        Cursor cursor = null;
        try {
            // Both arguments are normalized as the private insert stores them; sqlEscapeString
            // turns each into a quoted SQL string literal.
            String sql = "SELECT " + getSqlStatement(PREFIX) +
                    " FROM " + TABLE + " " + PREFIX +
                    " WHERE " + PREFIX_DOT + FIELDS.UF.NAME + " = " + DatabaseUtils.sqlEscapeString(uf.toUpperCase()) +
                    " AND " + PREFIX_DOT + FIELDS.CIDADE.NAME + " = " + DatabaseUtils.sqlEscapeString(Util.removeAccents(cidade.toUpperCase())) +
                    " ORDER BY " + PREFIX_DOT + FIELDS.TIPO.NAME;
            final SQLiteDatabase db = DataBaseICI.getReadDatabase();
            cursor = (SQLiteCursor) DataBaseICI.execRead(sql, db);
            if (cursor == null) {
                return null;
            }
            List<TipoLogradouroModel> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(getSqlStatementResult(0, cursor));
            }

            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // The finally block runs on the normal return, the early null return and the rethrow,
            // so the cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces all stored types for uf and cidade with list. A null or empty list returns before
     * clear, so existing rows stay. With db null, a write database and transaction are opened here
     * so the delete and every insert commit together; a caller passing db owns the transaction.
     */
    public static void insert(List<TipoLogradouroModel> list, String uf, String cidade, SQLiteDatabase db) throws Exception {
        if (list == null || !(list.size() > 0)) {
            return;
        }
        final boolean inTransaction = db == null;
        try {
            if (inTransaction) {
                db = DataBaseICI.getWriteDatabase();
                // marca inicio de uma transação
                db.beginTransaction();
            }
            TipoLogradouroModel.clear(uf, cidade, db);
            for (TipoLogradouroModel model : list) {
                // Each model is overwritten with the pair just cleared, so every new row belongs
                // to it; the private insert normalizes case on write.
                model.uf = uf;
                model.cidade = cidade;
                // A model without tipo, or a TIPO repeated in list, throws here and ends the loop
                // before setTransactionSuccessful.
                TipoLogradouroModel.insert(model, db);
            }
            if (inTransaction) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception ex) {

            // Ending without setTransactionSuccessful rolls back the delete and every insert made
            // since beginTransaction.
            if (inTransaction) {
                db.endTransaction();
            }
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Writes one row and stores the new row id in model.id. A null model or one whose tipo fails
     * Util.temValor throws; with db null this method opens and commits its own transaction.
     */
    private static TipoLogradouroModel insert(TipoLogradouroModel model, SQLiteDatabase db) throws Exception {
        final boolean inTransaction = db == null;
        try {
            if (model != null && Util.temValor(model.tipo)) {
                ContentValues values = new ContentValues();
                values.put(FIELDS.TIPO.NAME, model.tipo);
                values.put(FIELDS.UF.NAME, model.uf.toUpperCase());
                values.put(FIELDS.CIDADE.NAME, Util.removeAccents(model.cidade.toUpperCase()));
                if (inTransaction) {
                    db = DataBaseICI.getWriteDatabase();
                    db.beginTransaction();
                }
                // insertOrThrow returns a long row id, narrowed here to int.
                model.id = (int) db.insertOrThrow(TABLE, null, values);
                if (inTransaction) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
                return model;
            } else {
                throw new Exception("Não é permitido valores null");
            }
        } catch (Exception ex) {
            if (inTransaction) {
                db.endTransaction();
            }

            Logger.getLogger(TipoLogradouroModel.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    /**
     * Deletes every row of one UF and CIDADE, normalizing both with the same upper case and
     * Util.removeAccents steps as insert so it hits the rows insert stored for that pair.
     */
    private static void clear(String uf, String cidade, SQLiteDatabase db) throws Exception {
        final boolean inTransaction = db == null;
        try {
            if (inTransaction) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }
            db.delete(TABLE, FIELDS.UF.NAME + " = " + DatabaseUtils.sqlEscapeString(uf.toUpperCase()) + " AND " + FIELDS.CIDADE.NAME + " = " + DatabaseUtils.sqlEscapeString(Util.removeAccents(cidade.toUpperCase())), null);
            if (inTransaction) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception ex) {
            if (inTransaction) {
                db.endTransaction();
            }
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Two models are equal when tipo and uf match ignoring case; cidade and id are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof TipoLogradouroModel) {

            TipoLogradouroModel that = (TipoLogradouroModel) obj;

            return tipo.equalsIgnoreCase(that.tipo) && this.uf.equalsIgnoreCase(that.uf);

        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return tipo;
    }

    //---------------------------------|FIELDS|------------------------------------------------------/

    public interface FIELDS {

        /**
         * Each nested interface gives a column's NAME and SQL TYPE, used by CREATE, the select
         * list, the where clauses and the ContentValues keys; the key column takes
         * BaseColumns._ID, "_id".
         */
        interface ID {

            String NAME = BaseColumns._ID;
            String TYPE = "INTEGER";

        }

        interface CIDADE {

            String NAME = "CIDADE";
            String TYPE = "TEXT";

        }

        interface UF {

            String NAME = "UF";
            String TYPE = "TEXT";

        }

        interface TIPO {

            String NAME = "TIPO";
            String TYPE = "TEXT";

        }
    }
}
