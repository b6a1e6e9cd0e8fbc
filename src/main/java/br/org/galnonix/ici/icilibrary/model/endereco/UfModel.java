/*
 * Maps rows of the ESTADO table, one per state code with an optional name, to UfModel objects and
 * back; the SerializedName annotations let Gson fill uf from "sigla" and estado from "nomeEstado".
 * getSqlStatement and getSqlStatementResult share the ID, UF, ESTADO column order that getUf and
 * getUfList rely on. The public insert replaces the whole table: clear deletes every row, then the
 * private insert writes each model, inside one transaction opened here when no database is passed.
 * getUF does not touch the table and turns a full state name into its two-letter code.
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

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ATENÇÃO: NÃO MEXER.
 */
public class UfModel implements BaseColumns {
    /**
     * Table name for CREATE, the queries, delete and insertOrThrow; PREFIX "UF" is the query
     * alias, so the code column appears as UF.UF.
     */
    public static final String TABLE = "ESTADO";
    public static final String PREFIX = "UF";
    public static final String PREFIX_DOT = PREFIX + ".";
    /**
     * UF is unique, so a second insert of the same code makes insertOrThrow throw; ESTADO may be
     * NULL.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
            FIELDS.ID.NAME + " " + FIELDS.ID.TYPE + " CONSTRAINT PK_" + TABLE + "_ID PRIMARY KEY, " +
            FIELDS.UF.NAME + " " + FIELDS.UF.TYPE + " NOT NULL, " +
            FIELDS.ESTADO.NAME + " " + FIELDS.ESTADO.TYPE + " NULL, " +
            "CONSTRAINT UN_" + TABLE + "_UF UNIQUE (" + FIELDS.UF.NAME + ") )";

    public UfModel() {
    }

    public UfModel(int id, String uf, String estado) {
        this.id = id;
        this.uf = uf;
        this.estado = estado;
    }

    public int id;
    @SerializedName("sigla")
    public String uf;
    @SerializedName("nomeEstado")
    public String estado;

    /**
     * With alias "UF" this returns " UF._id, UF.UF, UF.ESTADO"; each entry has a leading space,
     * and when Util.temValor(alias) fails the names are unqualified.
     */
    public static String getSqlStatement(String alias) {
        alias = Util.temValor(alias) ? " " + alias + "." : " ";
        return alias + FIELDS.ID.NAME + ", " +
                alias + FIELDS.UF.NAME + ", " +
                alias + FIELDS.ESTADO.NAME;
    }

    /**
     * Reads three columns from index i in getSqlStatement's order; the increments touch only this
     * method's local Integer.
     */
    public static UfModel getSqlStatementResult(Integer i, Cursor res) {
        return new UfModel(res.getInt(i++),
                res.getString(i++),
                res.getString(i++));
    }

    /**
     * Returns the row whose UF equals uf in upper case, or null when none matches or execRead
     * gives no cursor. UF is unique, so only the first row is read. SQLite's = compares text
     * case-sensitively by default and the private insert stores model.uf as given, so only codes
     * stored upper case can match. uf must not be null.
     */
    public static UfModel getUf(String uf) throws Exception {
        Cursor cursor = null;
        try {
            String sql = "SELECT " + getSqlStatement(PREFIX) +
                    " FROM " + TABLE + " " + PREFIX +
                    " WHERE " + PREFIX_DOT + FIELDS.UF.NAME + " = " + DatabaseUtils.sqlEscapeString(uf.toUpperCase());
            final SQLiteDatabase db = DataBaseICI.getReadDatabase();
            cursor = (SQLiteCursor) DataBaseICI.execRead(sql, db);
            if (cursor == null) {
                return null;
            }
            // Stays null when the cursor has no rows, which is how a missing code reaches the
            // caller.
            UfModel model = null;
            if (cursor.moveToNext()) {
                model = getSqlStatementResult(0, cursor);
            }

            return model;

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Runs on the return and on the rethrow alike, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps a full state name to its two-letter code, comparing after Util.removeAccents and
     * toUpperCase, which is why the cases carry no accents or lower case. For "Bahia" the switch
     * sees BAHIA and returns "BA". Input failing Util.temValor, or matching no case, such as a
     * code already like "SP", is returned unchanged and not upper-cased.
     */
    public static String getUF(String uf) {

        if (Util.temValor(uf)) {
            switch (Util.removeAccents(uf).toUpperCase()) {
                case "ACRE":
                    uf = "AC";
                    break;
                case "ALAGOAS":
                    uf = "AL";
                    break;
                case "AMAPA":
                    uf = "AP";
                    break;
                case "AMAZONAS":
                    uf = "AM";
                    break;
                case "BAHIA":
                    uf = "BA";
                    break;
                case "CEARA":
                    uf = "CE";
                    break;
                case "DISTRITO FEDERAL":
                    uf = "DF";
                    break;
                case "ESPIRITO SANTO":
                    uf = "ES";
                    break;
                case "GOIAS":
                    uf = "GO";
                    break;
                case "MARANHAO":
                    uf = "MA";
                    break;
                case "MATO GROSSO":
                    uf = "MT";
                    break;
                case "MATO GROSSO DO SUL":
                    uf = "MS";
                    break;
                case "MINAS GERAIS":
                    uf = "MG";
                    break;
                case "PARA":
                    uf = "PA";
                    break;
                case "PARAIBA":
                    uf = "PB";
                    break;
                case "PARANA":
                    uf = "PR";
                    break;
                case "PERNAMBUCO":
                    uf = "PE";
                    break;
                case "PIAUI":
                    uf = "PI";
                    break;
                case "RIO DE JANEIRO":
                    uf = "RJ";
                    break;
                case "RIO GRANDE DO NORTE":
                    uf = "RN";
                    break;
                case "RIO GRANDE DO SUL":
                    uf = "RS";
                    break;
                case "RONDONIA":
                    uf = "RO";
                    break;
                case "RORAIMA":
                    uf = "RR";
                    break;
                case "SANTA CATARINA":
                    uf = "SC";
                    break;
                case "SAO PAULO":
                    uf = "SP";
                    break;
                case "SERGIPE":
                    uf = "SE";
                    break;
                case "TOCANTINS":
                    uf = "TO";
                    break;
            }
        }

        return uf;
    }

    /**
     * Returns every row ordered by UF, an empty list for an empty table, or null when execRead
     * gives no cursor; the finally block closes the cursor on each path.
     */
    public static List<UfModel> getUfList() throws Exception {
        Cursor cursor = null;
        try {
            String sql = "SELECT " + getSqlStatement(PREFIX) +
                    " FROM " + TABLE + " " + PREFIX +
                    " ORDER BY " + PREFIX_DOT + FIELDS.UF.NAME;
            final SQLiteDatabase db = DataBaseICI.getReadDatabase();
            cursor = (SQLiteCursor) DataBaseICI.execRead(sql, db);
            if (cursor == null) {
                return null;
            }
            List<UfModel> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(getSqlStatementResult(0, cursor));
            }

            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces the whole table with list. A null or empty list returns early and keeps the current
     * rows; otherwise clear deletes all rows first. With db null, a write database and transaction
     * are opened here so the delete and every insert commit together, and a failure before
     * setTransactionSuccessful rolls them all back. A passed db leaves the transaction to the
     * caller.
     */
    public static void insert(List<UfModel> list, SQLiteDatabase db) throws Exception {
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
            UfModel.clear(db);
            for (UfModel model : list) {
                // A model without uf, or a code repeated in list, throws here and stops the
                // replacement.
                UfModel.insert(model, db);
            }
            if (inTransaction) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception ex) {

            // Ending without setTransactionSuccessful undoes the delete and the inserts made so
            // far.
            if (inTransaction) {
                db.endTransaction();
            }
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Writes one row with uf and estado as given, without changing case, and stores the new row id
     * in model.id. A null model or one whose uf fails Util.temValor throws; with db null this
     * method opens and commits its own transaction.
     */
    private static UfModel insert(UfModel model, SQLiteDatabase db) throws Exception {
        final boolean inTransaction = db == null;
        try {
            if (model != null && Util.temValor(model.uf)) {
                ContentValues values = new ContentValues();
                values.put(FIELDS.UF.NAME, model.uf);
                values.put(FIELDS.ESTADO.NAME, model.estado);
                if (inTransaction) {
                    db = DataBaseICI.getWriteDatabase();
                    db.beginTransaction();
                }
                // The long row id from insertOrThrow is narrowed to int.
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

            Logger.getLogger(UfModel.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    /**
     * Empties the table; with db null it runs in a transaction of its own.
     */
    private static void clear(SQLiteDatabase db) throws Exception {
        final boolean inTransaction = db == null;
        try {
            if (inTransaction) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }
            // An empty where clause adds no WHERE to the DELETE, so every row is removed.
            db.delete(TABLE, "", null);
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
     * Equality is by uf alone, ignoring case; id and estado are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof UfModel) {

            UfModel that = (UfModel) obj;

            return this.uf.equalsIgnoreCase(that.uf);

        } else {
            return false;
        }
    }

    /**
     * Returns the code alone, so a list of models shows as codes.
     */
    @Override
    public String toString() {
        return uf;
    }

    //---------------------------------|FIELDS|------------------------------------------------------/

    public interface FIELDS {

        /**
         * The key column takes BaseColumns._ID, "_id", the name Android cursor adapters expect.
         */
        interface ID {

            String NAME = BaseColumns._ID;
            String TYPE = "INTEGER";

        }

        interface UF {

            String NAME = "UF";
            String TYPE = "TEXT";

        }

        interface ESTADO {

            String NAME = "ESTADO";
            String TYPE = "TEXT";

        }
    }
}
