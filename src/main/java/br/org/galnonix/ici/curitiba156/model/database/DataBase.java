/*
 * Defines the app's local SQLite database file and table layout on top of DataBaseICI. The
 * constructor is private, so startDataBase is the only way to get an instance: it builds a helper
 * with this file name and version and calls startDatabase on it. When onCreate runs, the parent's
 * own setup goes first, then one transaction drops and recreates the nine app tables, so either
 * the whole schema is written or none of it is. The tables link through foreign keys, with
 * SOLICITACAO as the hub that COMPLEMENTACAO and DADOIMPORTANTE point to.
 */
package br.org.galnonix.ici.curitiba156.model.database;

import android.database.sqlite.SQLiteDatabase;

import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;

public class DataBase extends DataBaseICI {
    /**
     * Schema version passed to the parent constructor together with the file name below.
     */
    private static final int DATABASE_VERSION = 43;
    private static final String DATABASE_NAME = "curitiba156.db";

    /**
     * Constants.activity is read when the object is built, so the helper takes whatever value it
     * holds at the moment startDataBase is called.
     */
    private DataBase() {
        super(Constants.activity, DATABASE_NAME, DATABASE_VERSION);
    }

    /**
     * Creates a fresh helper on every call and runs the parent's startDatabase on it; no instance
     * is kept here.
     */
    public static void startDataBase() {
        new DataBase().startDatabase();
    }

    /**
     * Runs the parent's onCreate first, outside the transaction opened below, and only then
     * rebuilds the app tables. Any exception is rethrown after the transaction is closed, so the
     * caller still sees the failure.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        try {
            super.onCreate(db);
            System.out.println("Criando banco de dados Curitiba 156...");

            db.beginTransaction();

            // Dropping first means the CREATE TABLE IF NOT EXISTS statements below always build
            // the current column layout, even when tables with these names already exist; any rows
            // those tables held are lost.
            db.execSQL("DROP TABLE IF EXISTS USUARIO");
            db.execSQL("DROP TABLE IF EXISTS ASSUNTO");
            db.execSQL("DROP TABLE IF EXISTS SUBDIVISAO");
            db.execSQL("DROP TABLE IF EXISTS SOLICITACAO");
            db.execSQL("DROP TABLE IF EXISTS COMPLEMENTACAO");
            db.execSQL("DROP TABLE IF EXISTS DADOIMPORTANTE");
            db.execSQL("DROP TABLE IF EXISTS NOTIFICACAO");
            db.execSQL("DROP TABLE IF EXISTS PROFISSAO");
            db.execSQL("DROP TABLE IF EXISTS LINHA_ONIBUS");

            // Codigo is an INTEGER PRIMARY KEY, so in SQLite it aliases the rowid and is assigned
            // a value when a row is inserted with it null. Deleting the referenced ENDERECO row
            // cascades to the user only when foreign-key enforcement is on for the connection.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS USUARIO(" +
                    "Codigo INTEGER CONSTRAINT PK_USUARIO_ID PRIMARY KEY, " +
                    "Endereco INTEGER NOT NULL, " +
                    "Nome TEXT NOT NULL, " +
                    "Sexo TEXT NULL, " +
                    "DataNascimento TEXT NULL, " +
                    "Email TEXT NULL, " +
                    "CPF TEXT NOT NULL, " +
                    "Telefone TEXT NULL, " +
                    "Celular TEXT NULL, " +
                    "CONSTRAINT FK_USUARIO_ENDERECO " +
                    "FOREIGN KEY (Endereco) " +
                    "REFERENCES ENDERECO(_id) " +
                    "ON DELETE CASCADE )"
            );

            // Enabled defaults to 1 here and in SUBDIVISAO, so rows inserted without that column
            // store 1.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS ASSUNTO(" +
                    "CodigoAssunto INTEGER CONSTRAINT PK_ASSUNTO_ID PRIMARY KEY, " +
                    "NomeAssunto TEXT NOT NULL, " +
                    "NomeOrdenacao TEXT NOT NULL, " +
                    "Enabled INTEGER DEFAULT 1 NOT NULL )"
            );

            // Rows are keyed by CodigoServico, not CodigoSubdivisao, so several rows may share a
            // CodigoSubdivisao; CodigoAssunto links each row to its ASSUNTO.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS SUBDIVISAO(" +
                    "CodigoServico INTEGER CONSTRAINT PK_SUBDIVISAO_ID PRIMARY KEY, " +
                    "CodigoAssunto INTEGER NOT NULL, " +
                    "CodigoSubdivisao INTEGER NOT NULL, " +
                    "NomeSubdivisao TEXT NULL, " +
                    "NomeSubdivisaoOrdenacao TEXT NULL, " +
                    "PermiteSigilo INTEGER NOT NULL, " +
                    "DescricaoPadrao TEXT NULL, " +
                    "TextoExplicativo TEXT NULL, " +
                    "PermiteImagem INTEGER NOT NULL, " +
                    "Enabled INTEGER DEFAULT 1 NOT NULL, " +
                    "CONSTRAINT FK_SUBDIVISAO_ASSUNTO " +
                    "FOREIGN KEY (CodigoAssunto) " +
                    "REFERENCES ASSUNTO(CodigoAssunto) " +
                    ") "
            );

            // Each request points to an ENDERECO with a cascading delete and to a USUARIO by
            // Codigo. The USUARIO link has no ON DELETE clause, so with enforcement on, deleting a
            // user who still has rows here fails. Subject and subdivision names are stored as text
            // next to their codes. Notificacao defaults to 0 and Enabled to 1.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS SOLICITACAO(" +
                    "_id INTEGER CONSTRAINT PK_SOLICITACAO_ID PRIMARY KEY, " +
                    "Endereco INTEGER NOT NULL, " +
                    "Usuario INTEGER NOT NULL, " +
                    "ProtocoloSolicitacao INTEGER NULL, " +
                    "Origem TEXT NOT NULL, " +
                    "DataAbertura TEXT NOT NULL, " +
                    "DataBusca TEXT NOT NULL, " +
                    "DataAberturaOrder INTEGER NOT NULL, " +
                    "Situacao INTEGER NOT NULL, " +
                    "Descricao TEXT NULL, " +
                    "Sigiloso INTEGER NULL, " +
                    "DataCancelamento TEXT NULL, " +
                    "MotivoCancelamento TEXT NULL, " +
                    "OrgaoResponsavel TEXT NULL, " +
                    "DataResposta TEXT NULL, " +
                    "Resposta TEXT NULL, " +
                    "RespostaAceita INTEGER NULL, " +
                    "ComentarioRespostaNaoAceita TEXT NULL, " +
                    "PossuiImagem INTEGER NOT NULL, " +
                    "CodigoServico INTEGER NOT NULL, " +
                    "NomeAssunto TEXT NULL, " +
                    "CodigoAssunto INTEGER NOT NULL, " +
                    "NomeSubdivisao TEXT NULL, " +
                    "CodigoSubdivisao INTEGER NOT NULL, " +
                    "NomeAssuntoBusca TEXT NULL, " +
                    "NomeSubdivisaoBusca TEXT NULL, " +
                    "Imagem1 TEXT NULL, " +
                    "Imagem2 TEXT NULL, " +
                    "Notificacao INTEGER DEFAULT 0 NOT NULL, " +
                    "Enabled INTEGER DEFAULT 1 NOT NULL, " +
                    "CONSTRAINT FK_SOLICITACAO_ENDERECO " +
                    "FOREIGN KEY (Endereco) " +
                    "REFERENCES ENDERECO(_id) " +
                    "ON DELETE CASCADE, " +
                    "CONSTRAINT FK_SOLICITACAO_USUARIO " +
                    "FOREIGN KEY (Usuario) " +
                    "REFERENCES USUARIO(Codigo) " +
                    ")"
            );

            // This table and DADOIMPORTANTE both reference SOLICITACAO._id without cascading, so
            // with enforcement on, their rows must be removed before the request they belong to.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS COMPLEMENTACAO(" +
                    "_id INTEGER CONSTRAINT PK_COMPLEMENTACAO_ID PRIMARY KEY, " +
                    "Solicitacao INTEGER NOT NULL, " +
                    "DataQuestionamento TEXT NULL, " +
                    "Questionamento TEXT NULL, " +
                    "DataResposta TEXT NULL, " +
                    "Resposta TEXT NULL, " +
                    "CONSTRAINT FK_COMPLEMENTACAO_SOLICITACAO " +
                    "FOREIGN KEY (Solicitacao) " +
                    "REFERENCES SOLICITACAO(_id) " +
                    ")"
            );

            db.execSQL(
                "CREATE TABLE IF NOT EXISTS DADOIMPORTANTE(" +
                    "_id INTEGER CONSTRAINT PK_DADOIMPORTANTE_ID PRIMARY KEY, " +
                    "Solicitacao INTEGER NOT NULL, " +
                    "DadoImportante TEXT NOT NULL, " +
                    "Descricao TEXT NOT NULL, " +
                    "CONSTRAINT FK_DADOIMPORTANTE_SOLICITACAO " +
                    "FOREIGN KEY (Solicitacao) " +
                    "REFERENCES SOLICITACAO(_id) " +
                    ")"
            );

            // ProtocoloSolicitacao is a plain integer here with no foreign key, so these rows are
            // not tied to SOLICITACAO rows by the database.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS NOTIFICACAO(" +
                    "_id INTEGER CONSTRAINT PK_NOTIFICACAO_ID PRIMARY KEY, " +
                    "ProtocoloSolicitacao INTEGER NOT NULL, " +
                    "SITUACAO INTEGER NOT NULL, " +
                    "TITULO TEXT NOT NULL, " +
                    "DATA TEXT NULL )"
            );

            db.execSQL(
                "CREATE TABLE IF NOT EXISTS PROFISSAO(" +
                    "Codigo INTEGER CONSTRAINT PK_PROFISSAO_ID PRIMARY KEY, " +
                    "Nome TEXT NOT NULL )"
            );

            // The key is TEXT, so unlike the INTEGER keys above it is not a rowid alias and SQLite
            // does not generate it; favorita defaults to 0.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS LINHA_ONIBUS(" +
                    "id TEXT CONSTRAINT PK_LINHA_ONIBUS_ID PRIMARY KEY, " +
                    "nome TEXT NOT NULL, " +
                    "somenteCartao TEXT NOT NULL, " +
                    "categoria TEXT NOT NULL, " +
                    "cor TEXT NULL, " +
                    "tarifa TEXT NULL, " +
                    "nome_busca TEXT NOT NULL, " +
                    "categoria_busca TEXT NOT NULL, " +
                    "favorita INTEGER DEFAULT 0 NOT NULL )"
            );

            // Marking the transaction successful before ending it commits every drop and create;
            // ending it without this mark rolls them all back.
            db.setTransactionSuccessful();
            db.endTransaction();

            System.out.println("Banco de dados Curitiba 156 criado com sucesso!!!");
        } catch (Exception e) {
            // Ends the open transaction without the success mark, which discards every schema
            // change made so far before the exception is rethrown.
            db.endTransaction();
            e.printStackTrace();
            throw e;
        }
    }
}
