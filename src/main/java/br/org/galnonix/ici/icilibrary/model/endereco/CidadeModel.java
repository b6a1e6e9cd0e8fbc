/*
 * Maps cities between Gson-bound objects and the SQLite CIDADE table. The bulk insert replaces the
 * cities of one UF: it clears that UF's rows and inserts each city with the UF upper-cased, all in
 * one transaction. The readers build a SELECT over the table aliased as CITY, using the column
 * list from getSqlStatement, and rebuild each row with getSqlStatementResult, which reads the
 * columns in that same order. Every method that takes a database opens the write database and runs
 * its own transaction when given null; otherwise it runs inside the caller's transaction.
 */
package br.org.galnonix.ici.icilibrary.model.endereco;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CidadeModel {

    public interface FIELDS {
        interface ID {String NAME = "ID"; String TYPE = "INTEGER";}
        interface NOME {String NAME = "NOME"; String TYPE = "TEXT";}
        interface ABREV {String NAME = "ABREV"; String TYPE = "TEXT";}
        interface TIPO_CIDADE {String NAME = "TIPO_CIDADE"; String TYPE = "TEXT";}
        interface UF { String NAME = "UF"; String TYPE = "TEXT";}

    }

    public static final String TABLE = "CIDADE";
    public static final String PREFIX = "CITY";
    public static final String PREFIX_DOT = PREFIX + ".";


    public static final String CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE + "("
                    + FIELDS.ID.NAME + " " + FIELDS.ID.TYPE + " CONSTRAINT PK_CIDADE_ID PRIMARY KEY, "
                    + FIELDS.NOME.NAME + " " + FIELDS.NOME.TYPE + " NOT NULL, "
                    + FIELDS.ABREV.NAME + " " + FIELDS.ABREV.TYPE + " NULL, "
                    + FIELDS.TIPO_CIDADE.NAME + " " + FIELDS.TIPO_CIDADE.TYPE + " NULL, "
                    + FIELDS.UF.NAME + " " + FIELDS.UF.TYPE + " NOT NULL "
                    + ")";



    /**
     * These names bind the fields to JSON keys; uf has no annotation, so Gson uses its field name.
     */
    @SerializedName(value = "identificador")
    public long id;
    @SerializedName(value = "nomeCompleto")
    public String nome;
    @SerializedName(value = "nomeAbreviado")
    public String abrev;
    @SerializedName(value = "tipoCidade")
    public String tipoCidade;

    public String uf;

    public CidadeModel(){

    }

    /**
     * abrev and tipoCidade stay null, which their NULL columns accept.
     */
    public CidadeModel(long id, String uf, String nome) {
        this.id = id;
        this.uf = uf;
        this.nome = nome;
    }

    @Override
    public String toString(){
        return this.nome;
    }


    /**
     * With a null db it opens and commits its own transaction; with a db it only deletes inside
     * the caller's transaction.
     */
    private static void clear(String UF, SQLiteDatabase db) throws Exception {
        boolean isHandleTransaction = (db == null);
        try {
            if (isHandleTransaction) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }

            // UF is upper-cased to match what the bulk insert stores; an empty or null UF gives an
            // empty where clause, so every city row is deleted.
            db.delete(TABLE, Util.temValor(UF) ? FIELDS.UF.NAME + " = " + DatabaseUtils.sqlEscapeString(UF.toUpperCase()) : "", null);

            if (isHandleTransaction) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }

        } catch (Exception e) {
            if (isHandleTransaction) db.endTransaction();
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Only nome is validated; a null uf is still rejected by the NOT NULL column, and a repeated
     * id by the primary key, both surfacing as exceptions from insertOrThrow.
     */
    private static CidadeModel insert(CidadeModel cidade, SQLiteDatabase db) throws Exception {


        boolean isHandleTransaction = (db == null);

        try {
            if (cidade == null || !Util.temValor(cidade.nome)) {
                throw new Exception("Não é permitido valores null");
            }
            ContentValues cv = new ContentValues();
            cv.put(FIELDS.ID.NAME, cidade.id);
            cv.put(FIELDS.NOME.NAME, cidade.nome);
            cv.put(FIELDS.ABREV.NAME, cidade.abrev);
            cv.put(FIELDS.TIPO_CIDADE.NAME, cidade.tipoCidade);
            cv.put(FIELDS.UF.NAME, cidade.uf);


            if (isHandleTransaction) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }

            // insertOrThrow throws on a constraint failure, so the catch block ends the
            // transaction without marking it successful, which rolls it back.
            db.insertOrThrow(TABLE, null, cv);

            if (isHandleTransaction) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }

            return cidade;

        } catch (Exception ex) {
            if (isHandleTransaction) {
                db.endTransaction();
            }
            Logger.getLogger(CidadeModel.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    public static CidadeModel getCidade(String nome) throws Exception {

        Cursor c = null;
        try {

            String sqlStatement = getSqlStatement(PREFIX);

            // The name is upper-cased and escaped, then compared with = on NOME, so only a stored
            // name in that exact case matches; a null argument fails here.
            String nomeSql = DatabaseUtils.sqlEscapeString(nome.toUpperCase());

            SQLiteDatabase db = DataBaseICI.getReadDatabase();

            c = (SQLiteCursor) DataBaseICI.execRead("SELECT " + sqlStatement + " FROM " + TABLE + " " + PREFIX + " WHERE " + PREFIX_DOT + FIELDS.NOME.NAME + " = " + nomeSql, db);


            CidadeModel cidade = null;
            // Only the first matching row is read; with no match or no cursor the result is null.
            if(c != null && c.moveToNext()){
                cidade = getSqlStatementResult(0, c);
            }

            return cidade;

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }


    public static List<CidadeModel> getCidadeList(String UF) throws Exception {
        Cursor c = null;
        try {

            String sqlStatement = getSqlStatement(PREFIX);

            // UF must be non-null; it is upper-cased to match the values the bulk insert writes.
            String ufSql = DatabaseUtils.sqlEscapeString(UF.toUpperCase());

            SQLiteDatabase db = DataBaseICI.getReadDatabase();

            c = (SQLiteCursor) DataBaseICI.execRead("SELECT " + sqlStatement + " FROM " + TABLE + " " + PREFIX + " WHERE " + PREFIX_DOT + FIELDS.UF.NAME + " = " + ufSql+ " ORDER BY " + PREFIX_DOT + FIELDS.NOME.NAME, db);


            // A missing cursor yields null, while a query with no rows yields an empty list.
            if (c != null) {
                List<CidadeModel> list = new ArrayList<>();
                while (c.moveToNext()) {
                    list.add(getSqlStatementResult(0, c));
                }

                return list;
            }

            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }


    /**
     * With "CITY" it returns " CITY.ID, CITY.NOME, CITY.ABREV, CITY.TIPO_CIDADE, CITY.UF "; with
     * no prefix it returns " ID,  NOME, …", unqualified.
     */
    private static String getSqlStatement(String prefix) {
        final String prefixLocal;
        if (Util.temValor(prefix)) {
            prefixLocal = " " + prefix + ".";
        } else {
            prefixLocal = " ";
        }
        return prefixLocal + FIELDS.ID.NAME + ", " +
                prefixLocal + FIELDS.NOME.NAME + ", " +
                prefixLocal + FIELDS.ABREV.NAME + ", " +
                prefixLocal + FIELDS.TIPO_CIDADE.NAME + ", " +
                prefixLocal + FIELDS.UF.NAME + " ";
    }

    /**
     * @param index - estado de index
     * @param c     - cursor ja inicializado.
     * @return cidade lida da linha atual do cursor
     */
    private static CidadeModel getSqlStatementResult(Integer index, Cursor c) {

        CidadeModel o = new CidadeModel();

        // index is a boxed Integer, and index++ only rebinds this local. Starting at 0, it reads
        // columns 0 to 4 in the order getSqlStatement lists them.
        o.id = c.getLong(index++);
        o.nome = c.getString(index++);
        o.abrev = c.getString(index++);
        o.tipoCidade = c.getString(index++);
        o.uf = c.getString(index++);


        return o;

    }

    public static void insert(String uf, List<CidadeModel> cidades, SQLiteDatabase db) throws Exception {
        // A null or empty list returns at once, so the existing rows for the UF are not cleared.
        if (cidades != null && cidades.size() > 0) {
            boolean isHandleTransaction = (db == null);
            try {

                if (isHandleTransaction) {
                    db = DataBaseICI.getWriteDatabase();
                    db.beginTransaction();
                }
                // Clearing runs in the same transaction as the inserts, so a failed insert also
                // undoes the deletion when this method owns the transaction.
                clear(uf, db);

                for (CidadeModel cidade : cidades) {

                    // This overwrites each city's own uf, so every row saved in one call gets the
                    // same UF, upper-cased for later lookups.
                    cidade.uf = Util.temValor(uf) ? uf.toUpperCase() : uf;

                    insert(cidade, db);
                }


                // The commit happens only after every city is inserted; any exception skips it,
                // and endTransaction then rolls back.
                if (isHandleTransaction) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } catch (Exception e) {
                if (isHandleTransaction) db.endTransaction();
                e.printStackTrace();
                throw e;
            }
        }
    }

}
