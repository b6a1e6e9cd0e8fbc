/*
 * Stores the follow-up question and answer rows of a Solicitacao in the COMPLEMENTACAO table of
 * the local SQLite database and reads them back. insert replaces every row of one Solicitacao: it
 * calls clear to delete rows by the Solicitacao column, then writes one row per element of
 * solicitacao.Complementacoes. getComplementacaoList builds its column list with getSqlStatement
 * and maps each cursor row with getSqlStatementResult, so those two methods must name and read the
 * same columns in the same order. Methods that take a database leave the transaction to the
 * caller; given null, they open the write database and run their own transaction.
 */
package br.org.galnonix.ici.curitiba156.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;
import br.org.galnonix.ici.icilibrary.model.database.IntegerIt;

import java.util.ArrayList;
import java.util.List;

public class Complementacao implements Request, BaseColumns {

    private static final String CLASSE = "Complementacao";

    public static final String TABLE = "COMPLEMENTACAO";
    public static final String PREFIX = "COMPL", PREFIX_DOT = PREFIX + ".";
    /**
     * The _id column is declared INTEGER PRIMARY KEY, so SQLite fills it with the row id when
     * insert leaves it out; Solicitacao must be set and points to an _id of SOLICITACAO.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS "+TABLE+"(" +
            FIELDS.ID.NAME+" "+FIELDS.ID.TYPE+" CONSTRAINT PK_COMPLEMENTACAO_ID PRIMARY KEY, " +
            FIELDS.SOLICITACAO.NAME+" "+FIELDS.SOLICITACAO.TYPE+" NOT NULL, " +
            FIELDS.DATA_QUESTIONAMENTO.NAME+" "+FIELDS.DATA_QUESTIONAMENTO.TYPE+" NULL, " +
            FIELDS.QUESTIONAMENTO.NAME+" "+FIELDS.QUESTIONAMENTO.TYPE+" NULL, " +
            FIELDS.DATA_RESPOSTA.NAME+" "+FIELDS.DATA_RESPOSTA.TYPE+" NULL, " +
            FIELDS.RESPOSTA.NAME+" "+FIELDS.RESPOSTA.TYPE+" NULL, " +
            "CONSTRAINT FK_COMPLEMENTACAO_SOLICITACAO FOREIGN KEY (" +
            FIELDS.SOLICITACAO.NAME+") REFERENCES SOLICITACAO(_id) )";


    /**
     * Only these four text values travel through instances; _id and the owning Solicitacao are
     * written by insert but never read back into an object.
     */
    public String DataQuestionamento;
    public String Questionamento;
    public String DataResposta;
    public String Resposta;

    public interface FIELDS {
        interface ID {
            public static final String NAME = BaseColumns._ID, TYPE = "INTEGER";
        }

        interface SOLICITACAO {
            public static final String NAME = "Solicitacao", TYPE = "INTEGER";
        }

        interface QUESTIONAMENTO {
            public static final String NAME = "Questionamento", TYPE = "TEXT";
        }

        interface RESPOSTA {
            public static final String NAME = "Resposta", TYPE = "TEXT";
        }

        interface DATA_QUESTIONAMENTO {
            public static final String NAME = "DataQuestionamento", TYPE = "TEXT";
        }
        interface DATA_RESPOSTA {
            public static final String NAME = "DataResposta", TYPE = "TEXT";
        }
    }

    @Override
    public String getClassName() {
        return CLASSE;
    }

    /**
     * Deletes every row whose Solicitacao column equals solicitacao.id; a null solicitacao or an
     * id of zero or less deletes nothing, but a transaction it opened is still committed.
     */
    private static void clear(SQLiteDatabase db, Solicitacao solicitacao) throws Exception {
        // without a database given, the method opens and controls its own transaction
        boolean isEnco = db == null;
        try {
            if (isEnco) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }

            if (solicitacao != null && solicitacao.id > 0) {
                StringBuilder where = new StringBuilder();
                where.append(FIELDS.SOLICITACAO.NAME).append(" = ").append(solicitacao.id);

                db.delete(TABLE, where.toString(), null);

            }
            if (isEnco) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }

        } catch (Exception e) {
            // Ending without setTransactionSuccessful rolls the deletion back; a caller-supplied
            // transaction is left for the caller to end.
            if (isEnco) {
                db.endTransaction();
            }
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns an empty list, without opening the database, when solicitacao is null or its id is
     * zero or less.
     */
    public static List<Complementacao> getComplementacaoList(Solicitacao solicitacao) throws Exception {
        List<Complementacao> array = new ArrayList<>();
        SQLiteDatabase db = null;
        SQLiteCursor sqlCursor = null;
        try {

            if (solicitacao != null && solicitacao.id > 0) {
                String fields = Complementacao.getSqlStatement(Complementacao.PREFIX);

                StringBuilder where = new StringBuilder();
                where.append(FIELDS.SOLICITACAO.NAME).append(" = ").append(solicitacao.id);

                db = DataBaseICI.getReadDatabase();
                // Ordering by _id returns rows in the order insert wrote them, since insert adds
                // them one after another with increasing row ids.
                StringBuilder query = new StringBuilder();
                query.append("SELECT ").append(fields).
                        append(" FROM ").append(TABLE).append(" ").append(Complementacao.PREFIX).
                        append(" WHERE ").append(where).
                        append(" ORDER BY ").append(FIELDS.ID.NAME);

                sqlCursor = (SQLiteCursor) DataBaseICI.execRead(query.toString(), db);
                if (sqlCursor != null) {
                    while (sqlCursor.moveToNext()) {
                        // A fresh IntegerIt for each row makes every row be read from its first
                        // selected column.
                        Complementacao instance = Complementacao.getSqlStatementResult(new IntegerIt(0), sqlCursor);
                        array.add(instance);
                    }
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
     * With "COMPL" the text is " COMPL.DataQuestionamento,  COMPL.Questionamento,
     * COMPL.DataResposta,  COMPL.Resposta"; the leading space lets it follow SELECT directly, and
     * this order is the order getSqlStatementResult reads.
     */
    public static String getSqlStatement(String table) {
        StringBuilder campos = new StringBuilder();
        table = Util.temValor(table) ? " " + table + "." : " ";
        campos.append(table).append(FIELDS.DATA_QUESTIONAMENTO.NAME);
        campos.append(", ").append(table).append(FIELDS.QUESTIONAMENTO.NAME);
        campos.append(", ").append(table).append(FIELDS.DATA_RESPOSTA.NAME);
        campos.append(", ").append(table).append(FIELDS.RESPOSTA.NAME);
        return campos.toString();
    }

    /**
     * Reads four string columns in the order getSqlStatement lists them, each index taken from
     * it.add(); the column order here and in getSqlStatement must change together.
     */
    public static Complementacao getSqlStatementResult(IntegerIt it, Cursor cursor) {
        Complementacao complementacao = new Complementacao();
        complementacao.DataQuestionamento = cursor.getString(it.add());
        complementacao.Questionamento = cursor.getString(it.add());
        complementacao.DataResposta = cursor.getString(it.add());
        complementacao.Resposta = cursor.getString(it.add());
        return complementacao;
    }


    /**
     * Rejects a null solicitacao or one whose id is zero or less, since every row is keyed to that
     * id; returns the same object it was given.
     */
    public static Solicitacao insert(Solicitacao solicitacao, SQLiteDatabase db) throws Exception {
        if (solicitacao == null || solicitacao.id <= 0) {
            throw new Exception("Não é permitido valores null");
        }
        boolean isEnco = db == null;
        try {
            ContentValues values = null;
            if (isEnco) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }

            // Deleting first makes the call a replacement: running it twice with the same list
            // leaves one copy of each row, and a null Complementacoes list leaves the Solicitacao
            // with none.
            clear(db, solicitacao);
            if (solicitacao.Complementacoes != null) {
                for (Complementacao instance : solicitacao.Complementacoes) {
                    values = new ContentValues();
                    values.put(FIELDS.SOLICITACAO.NAME, solicitacao.id);
                    values.put(FIELDS.DATA_QUESTIONAMENTO.NAME, instance.DataQuestionamento);
                    values.put(FIELDS.QUESTIONAMENTO.NAME, instance.Questionamento);
                    values.put(FIELDS.DATA_RESPOSTA.NAME, instance.DataResposta);
                    // A null answer is stored as SQL NULL, like the other columns.
                    values.put(FIELDS.RESPOSTA.NAME, instance.Resposta);
                    // insertOrThrow turns a failed insert into an exception, which also rolls back
                    // the clear above when this method owns the transaction.
                    db.insertOrThrow(TABLE,null,values);
                }
            }
            if (isEnco) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            return solicitacao;

        } catch (Exception e) {
            if (isEnco) {
                db.endTransaction();
            }
            e.printStackTrace();
            throw e;
        }
    }
}
