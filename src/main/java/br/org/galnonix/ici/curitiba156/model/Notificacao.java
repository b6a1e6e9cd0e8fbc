/*
 * Keeps notification rows in the NOTIFICACAO table and summarises them per situation code.
 * insert(List) writes a batch in one transaction by calling insert(Notificacao, db) for each item,
 * and that method derives the SITUACAO value from the title rather than from the situacao field.
 * clear empties the table and is separate from insert, so a caller that wants replacement must
 * call it first. countNotificacao groups rows by SITUACAO and returns counts, while
 * getSqlStatement and getSqlStatementResult describe the full five-column row and must keep the
 * same column order.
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

public class Notificacao implements BaseColumns {

    public static final String TABLE = "NOTIFICACAO";
    public static final String PREFIX = "NOTI", PREFIX_DOT = PREFIX + ".";

    /**
     * _id is INTEGER PRIMARY KEY, so SQLite assigns it on insert and insertOrThrow returns that
     * value.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
            FIELDS.ID.NAME + " " + FIELDS.ID.TYPE + " CONSTRAINT PK_" + TABLE + "_ID PRIMARY KEY, " +
            FIELDS.PROTOCOLO_SOLICITACAO.NAME + " " + FIELDS.PROTOCOLO_SOLICITACAO.TYPE + " NOT NULL, " +
            FIELDS.SITUACAO.NAME + " " + FIELDS.SITUACAO.TYPE + " NOT NULL, " +
            FIELDS.TITULO.NAME + " " + FIELDS.TITULO.TYPE + " NOT NULL, " +
            FIELDS.DATA.NAME + " " + FIELDS.DATA.TYPE + " NULL )";

    /**
     * total is filled only by countNotificacao and is not a table column; the other fields mirror
     * the columns.
     */
    public long id, protocoloSolicitacao;
    public int situacao;
    public String titulo,dataEnvio;
    public long total;

    public interface FIELDS {
        public interface ID {
            public static final String NAME = BaseColumns._ID, TYPE = "INTEGER";
        }

        public interface PROTOCOLO_SOLICITACAO {
            public static final String NAME = "ProtocoloSolicitacao", TYPE = "INTEGER";
        }

        public interface SITUACAO {
            public static final String NAME = "SITUACAO", TYPE = "INTEGER";
        }

        public interface TITULO {
            public static final String NAME = "TITULO", TYPE = "TEXT";
        }

        public interface DATA {
            public static final String NAME = "DATA", TYPE = "TEXT";
        }
    }

    /**
     * Deletes every notification; with a null database it opens and commits its own transaction,
     * otherwise the caller's transaction decides whether the delete is kept.
     */
    public static void clear(SQLiteDatabase db) throws Exception {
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


    /**
     * Returns one object per distinct SITUACAO with only total and situacao set; for example,
     * three rows with code 1 and one with code 2 yield [total 3, situacao 1] then [total 1,
     * situacao 2], and an empty table yields an empty list.
     */
    public static List<Notificacao> countNotificacao() throws Exception {
        List<Notificacao> resultList = new ArrayList<>();
        SQLiteDatabase db = null;
        SQLiteCursor sqlCursor = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT ").append("COUNT(*) AS TOTAL").
                    append(" , ").append(PREFIX_DOT).append(FIELDS.SITUACAO.NAME).
                    append(" FROM ").append(TABLE).append(" ").append(PREFIX).
                    append(" GROUP BY ").append(PREFIX_DOT).append(FIELDS.SITUACAO.NAME).
                    append(" ORDER BY ").append(PREFIX_DOT).append(FIELDS.SITUACAO.NAME);

            db = DataBaseICI.getReadDatabase();
            sqlCursor = (SQLiteCursor) DataBaseICI.execRead(query.toString(), db);
            if (sqlCursor != null) {
                while (sqlCursor.moveToNext()) {
                    // COUNT(*) is the first selected column and SITUACAO the second, so the two
                    // reads must follow that order.
                    IntegerIt itCount = new IntegerIt(0);
                    Notificacao instance = new Notificacao();
                    instance.total = sqlCursor.getLong(itCount.add());
                    instance.situacao = sqlCursor.getInt(itCount.add());
                    resultList.add(instance);
                }
            }
            return resultList;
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
     * Reads the five columns in getSqlStatement's order into a new instance; total stays zero.
     */
    public static Notificacao getSqlStatementResult(IntegerIt it, Cursor sqlCursor) {
        Notificacao notificacao = new Notificacao();
        notificacao.id = sqlCursor.getLong(it.add());
        notificacao.protocoloSolicitacao = sqlCursor.getLong(it.add());
        notificacao.situacao = sqlCursor.getInt(it.add());
        notificacao.titulo = sqlCursor.getString(it.add());
        notificacao.dataEnvio = sqlCursor.getString(it.add());
        return notificacao;
    }

    /**
     * With "NOTI" this gives " NOTI._id,  NOTI.ProtocoloSolicitacao,  NOTI.SITUACAO ,  NOTI.TITULO
     * ,  NOTI.DATA"; the extra spaces do not change the SQL.
     */
    public static String getSqlStatement(String table) {
        StringBuilder campos = new StringBuilder();
        table = Util.temValor(table) ? " " + table + "." : " ";
        campos.append(table).append(FIELDS.ID.NAME);
        campos.append(", ").append(table).append(FIELDS.PROTOCOLO_SOLICITACAO.NAME);
        campos.append(", ").append(table).append(FIELDS.SITUACAO.NAME);
        campos.append(" , ").append(table).append(FIELDS.TITULO.NAME);
        campos.append(" , ").append(table).append(FIELDS.DATA.NAME);
        return campos.toString();
    }



    /**
     * All items share one transaction: if any insert throws, endTransaction without
     * setTransactionSuccessful discards the whole batch. Existing rows are kept, and a null list
     * commits an empty transaction.
     */
    public static void insert(List<Notificacao> notificacoes) throws Exception {
        SQLiteDatabase db = null;
        try {
            db = DataBaseICI.getWriteDatabase();

            db.beginTransaction();
            if (notificacoes != null) {
                for (int i = 0; i < notificacoes.size(); i++) {
                    Notificacao notificacao = notificacoes.get(i);
                    insert(notificacao, db);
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
     * Requires a positive protocoloSolicitacao; stores the id SQLite assigns back into
     * notificacao.id and returns the same object.
     */
    public static Notificacao insert(Notificacao notificacao, SQLiteDatabase db) throws Exception {
        if (notificacao == null || notificacao.protocoloSolicitacao <= 0) {
            throw new Exception("Não é permitido valores null");
        }
        boolean isEnco = db == null;
        try {
            if (isEnco) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }
            ContentValues values = new ContentValues();

            values.put(FIELDS.PROTOCOLO_SOLICITACAO.NAME, notificacao.protocoloSolicitacao);
            // A title equal to "Falta de dados" in any case, or containing "COMPLEMENTAR DADOS"
            // after upper-casing, stores the FaltaDados code; every other title stores Respondido,
            // whatever notificacao.situacao holds. A title "Complementar dados do pedido" thus
            // maps to FaltaDados.
            if (notificacao.titulo.equalsIgnoreCase("Falta de dados") ||
                    notificacao.titulo.toUpperCase().contains("COMPLEMENTAR DADOS")) {
                values.put(FIELDS.SITUACAO.NAME, SituacaoSolicitacao.FaltaDados.codigo);
            } else {
                values.put(FIELDS.SITUACAO.NAME, SituacaoSolicitacao.Respondido.codigo);
            }
            values.put(FIELDS.TITULO.NAME, notificacao.titulo);
            values.put(FIELDS.DATA.NAME, notificacao.dataEnvio);

            notificacao.id = db.insertOrThrow(TABLE, null, values);

            if (isEnco) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            return notificacao;
        } catch (Exception e) {
            if (isEnco) {
                db.endTransaction();
            }
            e.printStackTrace();
            throw e;
        }
    }


}
