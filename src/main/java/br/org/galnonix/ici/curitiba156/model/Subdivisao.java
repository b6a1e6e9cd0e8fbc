/*
 * Keeps a local SQLite copy of subdivisions, keyed by CodigoServico, each tied to an ASSUNTO row
 * through CodigoAssunto. insert(Assunto, ...) stamps each child with the parent's code and upserts
 * it: the single-row insert first looks the row up and either inserts it or hands it to update.
 * clear supports soft deletion. With definitivo false it marks every row disabled; insert (through
 * the column default) and update both leave a written row enabled; clear with true then removes
 * rows still disabled. So clear(false), then the inserts, then clear(true) keeps only the rows
 * written in between. Reads build their column list with getSqlStatement and map rows with
 * getSqlStatementResult in the same order.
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

public class Subdivisao {
    // Início FIELDS
    public static interface FIELDS {
        // Campos próprios
		public static interface CODIGO_SERVICO {public static final String NAME = "CodigoServico";public static final String TYPE = "INTEGER";}
		public static interface CODIGO_ASSUNTO {public static final String NAME = "CodigoAssunto";public static final String TYPE = "INTEGER";}
        public static interface CODIGO_SUBDIVISAO {public static final String NAME = "CodigoSubdivisao";public static final String TYPE = "INTEGER";}
        public static interface NOME_SUBDIVISAO {public static final String NAME = "NomeSubdivisao";public static final String TYPE = "TEXT";}
        public static interface NOME_ORDENACAO {public static final String NAME="NomeSubdivisaoOrdenacao"; public static final String TYPE="TEXT";}
        public static interface SIGILO {public static final String NAME = "PermiteSigilo";public static final String TYPE = "INTEGER";}
        public static interface TEXTO_EXPLICATIVO {public static final String NAME = "TextoExplicativo";public static final String TYPE = "TEXT";}
		public static interface DESCRICAO_PADRAO {public static final String NAME = "DescricaoPadrao";public static final String TYPE = "TEXT";}
        public static interface PERMITE_IMAGEM {public static final String NAME = "PermiteImagem";public static final String TYPE = "INTEGER";}
        public static interface ENABLED {public static final String NAME = "Enabled";public static final String TYPE = "INTEGER";}
    }
    // Fim FIELDS

    public static final String TABLE = "SUBDIVISAO";
    public static final String PREFIX = "SUB";
    public static final String PREFIX_DOT = PREFIX + ".";

    /**
     * CodigoServico, not CodigoSubdivisao, is the primary key. Enabled defaults to 1, so a fresh
     * insert is enabled without setting it. NomeSubdivisaoOrdenacao holds the accent-stripped name
     * and is written but never selected by getSqlStatement.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
            FIELDS.CODIGO_SERVICO.NAME + " " + FIELDS.CODIGO_SERVICO.TYPE + " CONSTRAINT PK_" + TABLE + "_ID PRIMARY KEY, " +
            FIELDS.CODIGO_ASSUNTO.NAME + " " + FIELDS.CODIGO_ASSUNTO.TYPE + " NOT NULL, " +
            FIELDS.CODIGO_SUBDIVISAO.NAME + " " + FIELDS.CODIGO_SUBDIVISAO.TYPE + " NOT NULL, " +
            FIELDS.NOME_SUBDIVISAO.NAME + " " + FIELDS.NOME_SUBDIVISAO.TYPE + " NULL, " +
            FIELDS.NOME_ORDENACAO.NAME + " " + FIELDS.NOME_ORDENACAO.TYPE + " NULL, " +
            FIELDS.SIGILO.NAME + " " + FIELDS.SIGILO.TYPE + " NOT NULL, " +
            FIELDS.DESCRICAO_PADRAO.NAME + " " + FIELDS.DESCRICAO_PADRAO.TYPE + " NULL, " +
            FIELDS.TEXTO_EXPLICATIVO.NAME + " " + FIELDS.TEXTO_EXPLICATIVO.TYPE + " NULL, " +
            FIELDS.PERMITE_IMAGEM.NAME + " " + FIELDS.PERMITE_IMAGEM.TYPE + " NOT NULL, " +
            FIELDS.ENABLED.NAME + " " + FIELDS.ENABLED.TYPE + " DEFAULT 1 NOT NULL, " +
            "CONSTRAINT FK_" + TABLE + "_ASSUNTO" + " FOREIGN KEY (" + FIELDS.CODIGO_ASSUNTO.NAME + ") REFERENCES ASSUNTO(" + FIELDS.CODIGO_ASSUNTO.NAME + ") " +
            ") ";

    // Fim CREATE
    public int CodigoServico;

    public int CodigoAssunto;

    public int CodigoSubdivisao;
    public String NomeSubdivisao;
    public boolean PermiteSigilo;
    public String TextoExplicativo;
	public String DescricaoPadrao;

    public boolean PermiteImagem;

    /**
     * Filled only by getSubdivisaoFullByClause. Being transient, it is skipped by Java
     * serialization.
     */
    public transient Assunto assunto;

    public Subdivisao() { }

    public Subdivisao(int codigoServico) {
        CodigoServico = codigoServico;
    }

    /**
     * With definitivo false, every row is marked Enabled = 0 instead of being deleted; with true,
     * only rows still at 0 are deleted. With a null sqdb the method owns its transaction;
     * otherwise it joins the caller's.
     */
    protected static void clear(SQLiteDatabase sqdb, boolean definitivo) throws Exception {
        boolean startTransaction = sqdb == null;
        try {
            if (startTransaction) {
                sqdb = DataBaseICI.getWriteDatabase();
                sqdb.beginTransaction();
            }
            if (!definitivo) {
                ContentValues values = new ContentValues();
                values.put(FIELDS.ENABLED.NAME, 0);
                // A null WHERE clause makes the update apply to every row in the table.
                sqdb.update(TABLE, values, null, null);
            } else
                sqdb.delete(TABLE, FIELDS.ENABLED.NAME + " = 0", null);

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
    }

    /**
     * Lists eight columns. DescricaoPadrao comes before TextoExplicativo here, unlike in CREATE,
     * and getSqlStatementResult follows this order. Enabled is not selected, so reads return
     * disabled rows too unless the WHERE clause filters them.
     */
    public static String getSqlStatement(String prefix) {
        String str = " ";
        if (Util.temValor(prefix))
            str = " " + prefix + ".";
        return str +
                FIELDS.CODIGO_SERVICO.NAME + ", " +
                str + FIELDS.CODIGO_ASSUNTO.NAME + ", " +
                str + FIELDS.CODIGO_SUBDIVISAO.NAME + ", " +
                str + FIELDS.NOME_SUBDIVISAO.NAME + ", " +
                str + FIELDS.SIGILO.NAME + ", " +
                str + FIELDS.DESCRICAO_PADRAO.NAME + ", " +
                str + FIELDS.TEXTO_EXPLICATIVO.NAME + " , " +
                str + FIELDS.PERMITE_IMAGEM.NAME;

    }

    /**
     * Column indexes come from position, starting wherever the caller left it. Booleans are stored
     * as 1 or 0, so comparing with 1 restores them; any other value reads as false.
     */
    public static Subdivisao getSqlStatementResult(IntegerIt position, Cursor cursor) {
        Subdivisao registro = new Subdivisao();
        registro.CodigoServico = cursor.getInt(position.add());
        registro.CodigoAssunto = cursor.getInt(position.add());
        registro.CodigoSubdivisao = cursor.getInt(position.add());
        registro.NomeSubdivisao = cursor.getString(position.add());
        registro.PermiteSigilo = cursor.getInt(position.add()) == 1;
        registro.DescricaoPadrao = cursor.getString(position.add());
        registro.TextoExplicativo = cursor.getString(position.add());
        registro.PermiteImagem = cursor.getInt(position.add()) == 1;
        return registro;
    }

    /**
     * The where text is added unchanged and must name columns with the SUB alias. Only the first
     * matching row is mapped; with no match the result is null.
     */
    public static Subdivisao getSubdivisaoByClause(String where) throws Exception {
        Subdivisao subdivisao = null;
        SQLiteCursor cursor = null;
        try {
            String sqlStatement = getSqlStatement(PREFIX);
            SQLiteDatabase sqdb = DataBaseICI.getReadDatabase();
            String sql = "SELECT " + sqlStatement + " FROM " + TABLE + " " + PREFIX + " WHERE " + where;
            cursor = (SQLiteCursor) DataBaseICI.execRead(sql, sqdb);
            if (cursor != null && cursor.moveToNext())
                subdivisao = getSqlStatementResult(new IntegerIt(0), cursor);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return subdivisao;
    }

    /**
     * The columns from Assunto.getSqlStatement are requested with alias "ASS", which must match
     * the join alias. Because this is an inner join, a subdivision whose CodigoAssunto has no
     * ASSUNTO row yields null.
     */
    public static Subdivisao getSubdivisaoFullByClause(String where) throws Exception {
        Subdivisao subdivisao = null;
        SQLiteCursor cursor = null;
        try {
            String sqlStatement = getSqlStatement(PREFIX);
            String sqlStatementAssunto = Assunto.getSqlStatement("ASS");
            SQLiteDatabase sqdb = DataBaseICI.getReadDatabase();
            String sql = "SELECT " + sqlStatement + ", " + sqlStatementAssunto + " FROM " + TABLE + " " + PREFIX
                    + " JOIN ASSUNTO ASS ON ASS." + FIELDS.CODIGO_ASSUNTO.NAME + " = " + PREFIX_DOT + FIELDS.CODIGO_ASSUNTO.NAME
                    + " WHERE " + where;
            cursor = (SQLiteCursor) DataBaseICI.execRead(sql, sqdb);
            if (cursor != null && cursor.moveToNext()) {
                IntegerIt position = new IntegerIt(0);
                subdivisao = getSqlStatementResult(position, cursor);
                // The shared position now stands at 8, after the eight subdivision columns, so
                // Assunto is mapped from the columns that follow.
                subdivisao.assunto = Assunto.getSqlStatementResult(position, cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return subdivisao;
    }

    /**
     * where and orderBy are each optional; when both lack a value, every row is returned in no set
     * order. A new position per row keeps each mapping starting at column 0.
     */
    public static List<Subdivisao> getSubdivisaoListByClause(String where, String orderBy) throws Exception {
        List<Subdivisao> list = new ArrayList<Subdivisao>();
        SQLiteCursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT " + getSqlStatement(Subdivisao.PREFIX) + " FROM " + Subdivisao.TABLE + " " + Subdivisao.PREFIX);
            if (Util.temValor(where)) {
                sql.append(" WHERE ");
                sql.append(where);
            }
            if (Util.temValor(orderBy)) {
                sql.append(" ORDER BY ");
                sql.append(orderBy);
            }
            SQLiteDatabase sqdb = DataBaseICI.getReadDatabase();
            cursor = (SQLiteCursor) DataBaseICI.execRead(sql.toString(), sqdb);
            if (cursor != null)
                while (cursor.moveToNext()) {
                    IntegerIt position = new IntegerIt(0);
                    list.add(getSqlStatementResult(position, cursor));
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
     * A null assunto throws a NullPointerException here, while a null Subdivisao list writes
     * nothing. Each child gets the parent's CodigoAssunto before it is written, which the
     * validation and the foreign key both need.
     */
    public static void insert(Assunto assunto, SQLiteDatabase sqdb) throws Exception {
        if (assunto.Subdivisao != null) {
            for (int i = 0; i < assunto.Subdivisao.size(); i++) {
                Subdivisao subdivisao = assunto.Subdivisao.get(i);
                subdivisao.CodigoAssunto = assunto.CodigoAssunto;
                insert(subdivisao, sqdb);
            }
        }
    }

    /**
     * Finds the row by CodigoServico and rewrites its other columns. Each of the three codes must
     * be positive, or an exception is thrown before any database work.
     */
    public static Subdivisao update(Subdivisao subdivisao, SQLiteDatabase sqdb) throws Exception {
        if (subdivisao == null || subdivisao.CodigoServico <= 0 || subdivisao.CodigoAssunto <= 0 || subdivisao.CodigoSubdivisao <= 0)
            throw new Exception("Não é permitido valores null");

        ContentValues values = new ContentValues();
        values.put(FIELDS.CODIGO_ASSUNTO.NAME, subdivisao.CodigoAssunto);
        values.put(FIELDS.CODIGO_SUBDIVISAO.NAME, subdivisao.CodigoSubdivisao);
        values.put(FIELDS.NOME_SUBDIVISAO.NAME, subdivisao.NomeSubdivisao);
        // The accent-stripped copy of the name goes in the sort column, so that column follows
        // every rename.
        values.put(FIELDS.NOME_ORDENACAO.NAME, Util.removeAccents(subdivisao.NomeSubdivisao));
        values.put(FIELDS.SIGILO.NAME, subdivisao.PermiteSigilo);
		// Empty or missing DescricaoPadrao and TextoExplicativo are left out of the update, so the
		// stored text stays rather than being cleared.
		if (Util.temValor(subdivisao.DescricaoPadrao))
        	values.put(FIELDS.DESCRICAO_PADRAO.NAME, "" + subdivisao.DescricaoPadrao);
		if (Util.temValor(subdivisao.TextoExplicativo))
        	values.put(FIELDS.TEXTO_EXPLICATIVO.NAME, "" + subdivisao.TextoExplicativo);
        values.put(FIELDS.PERMITE_IMAGEM.NAME, subdivisao.PermiteImagem);
        // Setting Enabled back to 1 keeps an updated row from being deleted by a later clear(sqdb,
        // true).
        values.put(FIELDS.ENABLED.NAME, 1);

        boolean startTransaction = sqdb == null;
        try {
            if (startTransaction) {
                sqdb = DataBaseICI.getWriteDatabase();
                sqdb.beginTransaction();
            }
            // If no row has this CodigoServico, the exception leads to the catch, which rolls back
            // an owned transaction.
            if (sqdb.update(TABLE, values, FIELDS.CODIGO_SERVICO.NAME + " = " + subdivisao.CodigoServico, null) == 0)
                throw new Exception("Usuário não encontrado.");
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
        return subdivisao;
    }

    /**
     * An upsert: the lookup by CodigoServico decides between a plain insert and update, and both
     * use the same sqdb. The lookup reads through the read database, not through sqdb.
     */
    protected static Subdivisao insert(Subdivisao subdivisao, SQLiteDatabase sqdb) throws Exception {
        if (subdivisao == null || subdivisao.CodigoServico <= 0 || subdivisao.CodigoAssunto <= 0 || subdivisao.CodigoSubdivisao <= 0)
            throw new Exception("Não é permitido valores null");

        if (getSubdivisaoByClause(PREFIX_DOT + FIELDS.CODIGO_SERVICO.NAME + " = " + subdivisao.CodigoServico) == null) {
            boolean startTransaction = sqdb == null;
            try {
                if (startTransaction) {
                    sqdb = DataBaseICI.getWriteDatabase();
                    sqdb.beginTransaction();
                }
                ContentValues values = new ContentValues();
                values.put(FIELDS.CODIGO_SERVICO.NAME, subdivisao.CodigoServico);
                values.put(FIELDS.CODIGO_ASSUNTO.NAME, subdivisao.CodigoAssunto);
                values.put(FIELDS.CODIGO_SUBDIVISAO.NAME, subdivisao.CodigoSubdivisao);
                values.put(FIELDS.NOME_SUBDIVISAO.NAME, subdivisao.NomeSubdivisao);
                values.put(FIELDS.NOME_ORDENACAO.NAME, Util.removeAccents(subdivisao.NomeSubdivisao));
                values.put(FIELDS.SIGILO.NAME, subdivisao.PermiteSigilo);
                // Unlike update, insert writes DescricaoPadrao and TextoExplicativo even when they
                // are null, since their columns allow NULL.
                values.put(FIELDS.DESCRICAO_PADRAO.NAME, subdivisao.DescricaoPadrao);
                values.put(FIELDS.TEXTO_EXPLICATIVO.NAME, subdivisao.TextoExplicativo);
                values.put(FIELDS.PERMITE_IMAGEM.NAME, subdivisao.PermiteImagem);

                // Enabled is not put, so the column default of 1 applies.
                sqdb.insertOrThrow(TABLE, null, values);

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
        } else
            update(subdivisao, sqdb);
        return subdivisao;
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at CodigoSubdivisao, not at the CodigoServico primary key, so two
        // rows with different CodigoServico but the same CodigoSubdivisao compare equal.
        return o != null && o instanceof Subdivisao && ((Subdivisao)o).CodigoSubdivisao == CodigoSubdivisao;
    }

    @Override
    public String toString() {
        // Returns the name alone, which can be null because its column allows NULL.
        return NomeSubdivisao;
    }
}
