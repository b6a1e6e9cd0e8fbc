/*
 * Maps a service request between the web service's JSON, through Gson annotations, and a local
 * SQLite table, and keeps the request's photos as files. Reads build a SELECT from the column
 * lists that each joined model's getSqlStatement returns. They then rebuild objects by walking
 * each row with one shared IntegerIt, so the order of the SELECT pieces and of the
 * getSqlStatementResult calls must match. Writes go through insert, which looks a request up by
 * ProtocoloSolicitacao and either inserts it with its address, complements and important-data
 * answers, or hands it to update. The list insert first disables every row of a situation inside
 * one transaction and then writes each request, leaving Enabled at 1 on each row it writes.
 */
package br.org.galnonix.ici.curitiba156.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.BaseColumns;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.icilibrary.controller.client.request.Request;
import br.org.galnonix.ici.icilibrary.controller.util.DataUtil;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;
import br.org.galnonix.ici.icilibrary.model.database.IntegerIt;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Solicitacao implements Request, BaseColumns{
    /**
     * Value returned by getClassName for the Request interface, the simple name of this class.
     */
    private static final String CLASSE = Solicitacao.class.getSimpleName();
    public static final String   TABLE = "SOLICITACAO";
    /**
     * Alias given to this table in every SELECT and expected by clauses passed to the query
     * methods, so a clause refers to columns as SOL.Column.
     */
    public static final String  PREFIX = "SOL";
    public static final String PREFIX_DOT = PREFIX + ".";

    /**
     * Relative folder and name prefix for photos saved per protocol; IMAGE_TEMP is the name prefix
     * of the temporary photo files, which are not tied to a protocol.
     */
    public static final String PATH = "solicitacao/";
    public static final String IMAGE_TEMP = "solicitacao";

    /**
     * The column order here differs from getSqlStatement; reads go by the SELECT list, so only
     * that list and getSqlStatementResult must agree. DataBusca and DataAberturaOrder are NOT NULL
     * and are derived from DataAbertura on every write. The ENDERECO key declares ON DELETE
     * CASCADE, the USUARIO key declares none. Notificacao defaults to 0 and Enabled to 1, so
     * insert can leave Enabled out.
     */
    public static final String CREATE =
    "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
            FIELDS.ID.NAME + " " + FIELDS.ID.TYPE + " CONSTRAINT PK_" + TABLE + "_ID PRIMARY KEY, " +

            FIELDS.ENDERECO.NAME + " " + FIELDS.ENDERECO.TYPE + " NOT NULL, " +

            FIELDS.USUARIO.NAME + " " + FIELDS.USUARIO.TYPE + " NOT NULL, " +

            FIELDS.PROTOCOLO_SOLICITACAO.NAME + " " + FIELDS.PROTOCOLO_SOLICITACAO.TYPE + " NULL, " +

            FIELDS.ORIGEM.NAME + " " + FIELDS.ORIGEM.TYPE + " NOT NULL, " +

            FIELDS.DATA_ABERTURA.NAME + " " + FIELDS.DATA_ABERTURA.TYPE + " NOT NULL, " +

            FIELDS.DATA_BUSCA.NAME + " " + FIELDS.DATA_BUSCA.TYPE + " NOT NULL, " +

            FIELDS.DATA_ORDER.NAME + " " + FIELDS.DATA_ORDER.TYPE + " NOT NULL, " +

            FIELDS.SITUACAO.NAME + " " + FIELDS.SITUACAO.TYPE + " NOT NULL, " +

            FIELDS.DESCRICAO.NAME + " " + FIELDS.DESCRICAO.TYPE + " NULL, " +

            FIELDS.SIGILOSO.NAME + " " + FIELDS.SIGILOSO.TYPE + " NULL, " +

            FIELDS.DATA_CANCELAMENTO.NAME + " " + FIELDS.DATA_CANCELAMENTO.TYPE + " NULL, " +

            FIELDS.MOTIVO_CANCELAMENTO.NAME + " " + FIELDS.MOTIVO_CANCELAMENTO.TYPE + " NULL, " +

            FIELDS.ORGAO_RESPONSAVEL.NAME + " " + FIELDS.ORGAO_RESPONSAVEL.TYPE + " NULL, " +

            FIELDS.DATA_RESPOSTA.NAME + " " + FIELDS.DATA_RESPOSTA.TYPE + " NULL, " +

            FIELDS.RESPOSTA.NAME + " " + FIELDS.RESPOSTA.TYPE + " NULL, " +

            FIELDS.RESPOSTA_ACEITA.NAME + " " + FIELDS.RESPOSTA_ACEITA.TYPE + " NULL, " +

            FIELDS.COMENTARIO_RESPOSTA_NAO_ACEITA.NAME + " " + FIELDS.COMENTARIO_RESPOSTA_NAO_ACEITA.TYPE + " NULL, " +

            FIELDS.POSSUI_IMAGEM.NAME + " " + FIELDS.POSSUI_IMAGEM.TYPE + " NOT NULL, " +

            FIELDS.CODIGO_SERVIVO.NAME + " " + FIELDS.CODIGO_SERVIVO.TYPE + " NOT NULL, " +

            FIELDS.NOME_ASSUNTO.NAME + " " + FIELDS.NOME_ASSUNTO.TYPE + " NULL, " +

            FIELDS.CODIGO_ASSUNTO.NAME + " " + FIELDS.CODIGO_ASSUNTO.TYPE + " NOT NULL, " +

            FIELDS.NOME_SUBDIVISAO.NAME + " " + FIELDS.NOME_SUBDIVISAO.TYPE + " NULL, " +

            FIELDS.CODIGO_SUBDIVISAO.NAME + " " + FIELDS.CODIGO_SUBDIVISAO.TYPE + " NOT NULL, " +

            FIELDS.NOME_ASSUNTO_BUSCA.NAME + " " + FIELDS.NOME_ASSUNTO_BUSCA.TYPE + " NULL, " +

            FIELDS.NOME_SUBDIVISAO_BUSCA.NAME + " " + FIELDS.NOME_SUBDIVISAO_BUSCA.TYPE + " NULL, " +

            FIELDS.IMAGEM1.NAME + " " + FIELDS.IMAGEM1.TYPE + " NULL, " +
            FIELDS.IMAGEM2.NAME + " " + FIELDS.IMAGEM2.TYPE + " NULL, " +

            FIELDS.NOTIFICACAO.NAME + " " + FIELDS.NOTIFICACAO.TYPE + " DEFAULT 0 NOT NULL, " +

            FIELDS.ENABLED.NAME + " " + FIELDS.ENABLED.TYPE + " DEFAULT 1 NOT NULL, " +


    "CONSTRAINT FK_" + TABLE + "_ENDERECO FOREIGN KEY (" + FIELDS.ENDERECO.NAME + ") REFERENCES ENDERECO(_id) ON DELETE CASCADE, " +

    "CONSTRAINT FK_" + TABLE + "_USUARIO FOREIGN KEY (" + FIELDS.USUARIO.NAME + ") REFERENCES USUARIO(Codigo) " +
    ")"
            ;

    /**
     * Replaced by a fresh EnderecoModel when a row is read back with its address join.
     */
    public EnderecoModel    Endereco        = new EnderecoModel();
    /**
     * Filled from the JSON key Usuario; only its Codigo is stored in this table, and the full user
     * comes from the USUARIO join.
     */
    @SerializedName("Usuario")
    public Usuario          Solicitante     = new Usuario();

    /**
     * Key used to find an existing row in insert, to compare in equals and to name photo files;
     * insert and update reject 0 or below.
     */
    public long ProtocoloSolicitacao;
    public String Origem;
    public String DataAbertura;
    /**
     * Numeric situation code, compared with SituacaoSolicitacao codes in clear and turned into
     * that type by getSituacao.
     */
    public int Situacao;
    public String Descricao;
    /**
     * Written through ContentValues as a boolean, which SQLite keeps as 1 or 0, and read back as
     * true only for 1.
     */
    public boolean Sigiloso;
    public String DataCancelamento;
    public String MotivoCancelamento;
    public String OrgaoResponsavel;
    public String DataResposta;
    public String Resposta;
    public boolean RespostaAceita;
    public String ComentarioRespostaNaoAceita;
    public boolean PossuiImagem;
    /**
     * Not written to or read from the table, so it only lives on objects built from JSON.
     */
    public boolean PermiteDevolucao;
    public AssuntoSubdivisao Assunto = new AssuntoSubdivisao();
    /**
     * Written by Complementacao.insert on both insert and update; the queries here do not fill it
     * back.
     */
    public List<Complementacao> Complementacoes = new ArrayList<Complementacao>();

    /**
     * The JSON key is singular while the field is plural.
     */
    @SerializedName("RespostaDadoImportante")
    public List<RespostaDadoImportante> RespostasDadoImportante = new ArrayList<RespostaDadoImportante>();

    public String Imagem1;
    public String Imagem2;
    /**
     * Not written to the table.
     */
    public boolean located;

    /**
     * Local _id of the row; transient keeps Gson from serializing it, and update needs it above 0
     * to find the row.
     */
    public transient long id;
    public int Icon;
    /**
     * Set only by getSolicitacaoFullListByClause, from its LEFT JOIN on NOTIFICACAO.
     */
    public transient Notificacao notificacao;

    /**
     * Parses the address strings and returns null when the address is missing, a value is empty or
     * unparseable, or either coordinate is exactly 0. For example, "-25.43" and "-49.27" give a
     * LatLng, while "-25.43" and "0" give null.
     */
    public LatLng getCoordenadas(){
        if(Endereco != null && Util.temValor(Endereco.Latitude) && Util.temValor(Endereco.Longitude)){
            try {
                double lat = Double.parseDouble(Endereco.Latitude);
                double lng = Double.parseDouble(Endereco.Longitude);
                // A zero latitude or longitude is treated as no location, not as a real point.
                if(lat != 0 && lng != 0)
                    return new LatLng(lat, lng);
            }catch(Exception erro){
            }
        }
        return null;
    }

    /**
     * Column names and SQLite types; each NAME is shared by CREATE, the ContentValues writes and
     * getSqlStatement, so renaming one changes all three.
     */
    public interface FIELDS {
        public interface ID {
            /**
             * BaseColumns._ID, the integer primary key that SQLite fills on insert.
             */
            public static final String NAME = Solicitacao._ID;
            public static final String TYPE = "INTEGER";
        }

        public interface ENDERECO {
            public static final String NAME = "Endereco";
            public static final String TYPE = "INTEGER";
        }

        public interface USUARIO {
            public static final String NAME = "Usuario";
            public static final String TYPE = "INTEGER";
        }

        public interface PROTOCOLO_SOLICITACAO {
            public static final String NAME = "ProtocoloSolicitacao";
            public static final String TYPE = "INTEGER";
        }

        public interface ORIGEM {
            public static final String NAME = "Origem";
            public static final String TYPE = "TEXT";
        }

        public interface DATA_ABERTURA {
            public static final String NAME = "DataAbertura";
            public static final String TYPE = "TEXT";
        }

        /**
         * Holds DataAbertura reformatted by DataUtil on each insert and update; getSqlStatement
         * does not select it.
         */
        public interface DATA_BUSCA {
            public static final String NAME = "DataBusca";
            public static final String TYPE = "TEXT";
        }

        /**
         * Holds DataAbertura as epoch milliseconds, so an ORDER BY on this column sorts
         * numerically instead of by text.
         */
        public interface DATA_ORDER {
            public static final String NAME = "DataAberturaOrder";
            public static final String TYPE = "INTEGER";
        }

        public interface SITUACAO {
            public static final String NAME = "Situacao";
            public static final String TYPE = "INTEGER";
        }

        public interface DESCRICAO {
            public static final String NAME = "Descricao";
            public static final String TYPE = "TEXT";
        }

        public interface SIGILOSO {
            public static final String NAME = "Sigiloso";
            public static final String TYPE = "INTEGER";
        }

        public interface DATA_CANCELAMENTO{
            public static final String NAME = "DataCancelamento";
            public static final String TYPE = "TEXT";
        }

        public interface MOTIVO_CANCELAMENTO{
            public static final String NAME = "MotivoCancelamento";
            public static final String TYPE = "TEXT";
        }

        public interface ORGAO_RESPONSAVEL{
            public static final String NAME = "OrgaoResponsavel";
            public static final String TYPE = "TEXT";
        }

        public interface DATA_RESPOSTA{
            public static final String NAME = "DataResposta";
            public static final String TYPE = "TEXT";
        }

        public interface RESPOSTA{
            public static final String NAME = "Resposta";
            public static final String TYPE = "TEXT";
        }

        public interface RESPOSTA_ACEITA{
            public static final String NAME = "RespostaAceita";
            public static final String TYPE = "INTEGER";
        }

        public interface COMENTARIO_RESPOSTA_NAO_ACEITA{
            public static final String NAME = "ComentarioRespostaNaoAceita";
            public static final String TYPE = "TEXT";
        }

        public interface POSSUI_IMAGEM{
            public static final String NAME = "PossuiImagem";
            public static final String TYPE = "INTEGER";
        }

        public interface CODIGO_SERVIVO{
            public static final String NAME = "CodigoServico";
            public static final String TYPE = "INTEGER";
        }

        public interface NOME_ASSUNTO{
            public static final String NAME = "NomeAssunto";
            public static final String TYPE = "TEXT";
        }

        public interface CODIGO_ASSUNTO{
            public static final String NAME = "CodigoAssunto";
            public static final String TYPE = "INTEGER";
        }

        public interface NOME_SUBDIVISAO{
            public static final String NAME = "NomeSubdivisao";
            public static final String TYPE = "TEXT";
        }

        public interface CODIGO_SUBDIVISAO{
            public static final String NAME = "CodigoSubdivisao";
            public static final String TYPE = "INTEGER";
        }

        /**
         * Accent-free copies of NomeAssunto and NomeSubdivisao made with Util.removeAccents,
         * written beside the originals.
         */
        public interface NOME_ASSUNTO_BUSCA{
            public static final String NAME = "NomeAssuntoBusca";
            public static final String TYPE = "TEXT";
        }

        public interface NOME_SUBDIVISAO_BUSCA{
            public static final String NAME = "NomeSubdivisaoBusca";
            public static final String TYPE = "TEXT";
        }

        public interface IMAGEM1 {
            public static final String NAME = "Imagem1";
            public static final String TYPE = "TEXT";
        }

        public interface IMAGEM2 {
            public static final String NAME = "Imagem2";
            public static final String TYPE = "TEXT";
        }
        /**
         * Set to false by both insert and update.
         */
        public interface NOTIFICACAO {
            public static final String NAME = "Notificacao";
            public static final String TYPE = "INTEGER";
        }

        /**
         * clear sets it to 0 and update sets it back to 1; the read methods do not filter on it,
         * so a caller that wants only enabled rows must say so in its clause.
         */
        public interface ENABLED {
            public static final String NAME = "Enabled";
            public static final String TYPE = "INTEGER";
        }
    }
    /**
     * True when the photo for this protocol and case number already exists in the location that
     * getFotoUri uses.
     */
    public boolean temFoto(int caso){
        return Util.getFile(1, getFotoFileName(caso)).exists();
    }
    /**
     * Any write error is printed and swallowed, so the caller gets no signal that the photo was
     * not saved.
     */
    public void saveFoto(int caso, byte[] foto){
        try{
            Util.writeByteArrayToUri(getFotoUri(caso, false), foto);
        }catch(Exception erro){
            erro.printStackTrace();
        }
    }

    /**
     * Reads from the computed path without checking that the file exists; what comes back for a
     * missing file depends on Util.readByteArrayFromUri.
     */
    public byte[] getFoto(int caso){
        return Util.readByteArrayFromUri(getFotoUri(caso, false));
    }
    public Bitmap getFotoBitmap(int caso){
        return Util.getBitmapFromUri(getFotoUri(caso, false));
    }

    /**
     * For ProtocoloSolicitacao 12345 and caso 2 the name is "solicitacao/12345_2_img.jpg"; objects
     * with the same protocol share the same files.
     */
    private String getFotoFileName(int caso){
        return PATH + ProtocoloSolicitacao + "_" + caso + "_img.jpg";
    }

    /**
     * With somenteSeExistir false the Uri is returned even for a missing file, for use as a write
     * target. With true, null comes back when no file is there.
     */
    public Uri getFotoUri(int caso, boolean somenteSeExistir){
        File pastaFoto = Util.getFile(1, getFotoFileName(caso));
        if(!somenteSeExistir || (somenteSeExistir && pastaFoto.exists()))
            return Uri.fromFile(Util.getFile(1, getFotoFileName(caso)));
        return null;
    }

    /**
     * Builds the same name as getFotoFileName from a protocol given as text, so a photo can be
     * saved without a Solicitacao object; errors are ignored without printing.
     */
    public static void saveFoto(String protocoloSolicitacao, int caso, byte[] foto){
        try{
            Util.writeByteArrayToUri(Uri.fromFile(Util.getFile(1, PATH + protocoloSolicitacao + "_" + caso + "_img.jpg")), foto);
        }catch(Exception erro){
        }
    }

    /**
     * Reads the temporary photo for this case number, for example "solicitacao_1_img.jpg"; the
     * path does not include a protocol, so all requests use the same temporary file per case.
     */
    public static byte[] getFotoByteTemp(int caso){
        Uri uri = Uri.fromFile(getFotoFileTemp(caso));
        return Util.readByteArrayFromUri(uri);
    }

    /**
     * Uses the location passed as 2 to Util.getFile, not the one used by the per-protocol photos.
     */
    public static File getFotoFileTemp(int caso){
        return Util.getFile(2, IMAGE_TEMP + "_" + caso + "_img.jpg");
    }

    public static Bitmap getFotoBitmapTemp(int caso){
        return Util.getBitmapFromUri(Uri.fromFile(getFotoFileTemp(caso)));
    }

    /**
     * Returns every request row matching clause, each with its user, address and notification, in
     * orderBy order. clause and orderBy are raw SQL, added only when Util.temValor accepts them,
     * and may use the aliases SOL, USU, END and NOTI. The inner joins drop any request whose user
     * or address row is missing. The result is empty, not null, when nothing matches.
     */
    public static List<Solicitacao> getSolicitacaoFullListByClause(String clause, String orderBy) throws Exception{
        List<Solicitacao> lista = new ArrayList<Solicitacao>();
        SQLiteCursor cursor = null;
        try{
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append(Solicitacao.getSqlStatement(Solicitacao.PREFIX));
            sql.append(", ");
            sql.append(Usuario.getSqlStatement("USU"));
            sql.append(", ");
            sql.append(EnderecoModel.getSqlStatement("END"));
            sql.append(", ");
            sql.append(Notificacao.getSqlStatement("NOTI"));

            sql.append(" FROM ").append(Solicitacao.TABLE).append(" ").append(Solicitacao.PREFIX);
            sql.append(" JOIN USUARIO USU");
            sql.append(" ON USU.Codigo = ").append(Solicitacao.PREFIX_DOT).append(Solicitacao.FIELDS.USUARIO.NAME);
            sql.append(" JOIN ENDERECO END");
            sql.append(" ON END._id = ").append(Solicitacao.PREFIX_DOT).append(Solicitacao.FIELDS.ENDERECO.NAME);
            sql.append(" LEFT JOIN NOTIFICACAO NOTI");
            sql.append(" ON (");
            // Rows whose ProtocoloSolicitacao is 0 or below never match a notification.
            sql.append("NOTI.ProtocoloSolicitacao > 0 AND ");
            sql.append("NOTI.ProtocoloSolicitacao = ").append(Solicitacao.PREFIX_DOT).append(Solicitacao.FIELDS.PROTOCOLO_SOLICITACAO.NAME);
            sql.append(")");
            // This condition follows the closing parenthesis but still sits inside the ON clause,
            // since WHERE comes later. It narrows which notification is joined, not which requests
            // are returned.
            sql.append(" AND ");
            sql.append("NOTI.SITUACAO = ").append(Solicitacao.PREFIX_DOT).append(Solicitacao.FIELDS.SITUACAO.NAME);
            if(Util.temValor(clause))
                sql.append(" WHERE ").append(clause);
            if(Util.temValor(orderBy))
                sql.append(" ORDER BY ").append(orderBy);
            SQLiteDatabase database = DataBaseICI.getReadDatabase();
            cursor = (SQLiteCursor) DataBaseICI.execRead(sql.toString(), database);
            if(cursor != null){
                while(cursor.moveToNext()) {
                    // One counter is shared by the four reads, and each read advances it past its
                    // own columns. The calls must keep the order Solicitacao, Usuario, Endereco,
                    // Notificacao used in the SELECT.
                    IntegerIt it = new IntegerIt(0);
                    Solicitacao mSolicitacao = Solicitacao.getSqlStatementResult(it, cursor);
                    mSolicitacao.Solicitante = Usuario.getSqlStatementResult(it, cursor);
                    mSolicitacao.Endereco = EnderecoModel.getSqlStatementResult(it, cursor);
                    mSolicitacao.notificacao = Notificacao.getSqlStatementResult(it, cursor);
                    lista.add(mSolicitacao);
                }
            }
        }catch(Exception erro){
            erro.printStackTrace();
            // The error is printed and rethrown; the finally block still closes the cursor.
            throw erro;
        }finally{
            if(cursor != null)
                cursor.close();
        }
        return lista;
    }

    /**
     * Returns the first row matching clause, or null when none does. clause is raw SQL and is
     * required, since "WHERE" is always appended; it may use the SOL and END aliases. Only
     * Solicitacao and Endereco are filled. Solicitante holds just Codigo, and notificacao stays
     * null.
     */
    public static Solicitacao getSolicitacaoByClause(String clause) throws Exception{
        Solicitacao mSolicitacao = null;
        SQLiteCursor cursor = null;
        try{
            String sqlSolicitacao = getSqlStatement(PREFIX);
            String sqlEndereco = EnderecoModel.getSqlStatement("END");
            SQLiteDatabase database = DataBaseICI.getReadDatabase();
            cursor = (SQLiteCursor)DataBaseICI.execRead("SELECT " + sqlSolicitacao + ", " + sqlEndereco +
                    " FROM " + Solicitacao.TABLE + " " + Solicitacao.PREFIX + " " +
                    "JOIN ENDERECO END " +
                    "ON END._id = " + Solicitacao.PREFIX_DOT + Solicitacao.FIELDS.ENDERECO.NAME + " " +
                    "WHERE " + clause, database);
            // Only the first row is read; any further matches are ignored.
            if(cursor != null && cursor.moveToNext()){
                IntegerIt it = new IntegerIt(0);
                mSolicitacao = Solicitacao.getSqlStatementResult(it, cursor);
                // Address columns come right after the request columns in the SELECT, so the same
                // counter goes on into them.
                mSolicitacao.Endereco = EnderecoModel.getSqlStatementResult(it, cursor);
            }
        }catch (Exception error) {
            error.printStackTrace();
            throw error;
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return mSolicitacao;
    }

    /**
     * Replaces the local rows of one situation with lista in a single transaction. Rows of that
     * situation are first disabled, then each item is inserted or updated by protocol, and update
     * sets Enabled back to 1. Rows that are not in lista therefore stay disabled. If any item
     * fails, everything rolls back, including the disabling. A negative situacao disables every
     * row first.
     */
    public static void insert(List<Solicitacao> lista, int situacao) throws Exception{
        SQLiteDatabase database = null;
        try{
            database = DataBaseICI.getWriteDatabase();
            database.beginTransaction();
            // Passing the open database makes clear join this transaction instead of opening its
            // own.
            clear(database, situacao, null);
            // A null list still disables the rows of the situation.
            if(lista != null)
                for(int index = 0; index < lista.size(); index++){
                    Solicitacao solicitacao = lista.get(index);
                    insert(solicitacao, database);
                }
            database.setTransactionSuccessful();
            database.endTransaction();
        }catch(Exception error){
            // Ending without setTransactionSuccessful rolls the transaction back.
            if(database != null)
                database.endTransaction();
            error.printStackTrace();
            throw error;
        }
    }

    /**
     * Inserts or updates by ProtocoloSolicitacao, which is the key used here, not id. A null
     * object, a null Solicitante or Assunto, or a protocol of 0 or below is rejected. With a null
     * database this method opens and commits its own transaction. Otherwise it joins the caller's
     * transaction and leaves commit and end to the caller.
     */
    public static Solicitacao insert(Solicitacao mSolicitacao, SQLiteDatabase database) throws Exception{
        if(
                mSolicitacao == null ||

                        (
                                mSolicitacao.Solicitante == null ||
                                        mSolicitacao.Assunto == null ||
                                        mSolicitacao.ProtocoloSolicitacao <= 0
                        )

                )
            throw new Exception("Não é permitido valores null");

        // The lookup by protocol decides between insert and update. Enabled is not checked, so a
        // disabled row with the same protocol is updated and enabled again.
        Solicitacao solicitacaoExistente = getSolicitacaoByClause(PREFIX_DOT + FIELDS.PROTOCOLO_SOLICITACAO.NAME + " = " + mSolicitacao.ProtocoloSolicitacao);
        if (solicitacaoExistente == null) {
            boolean transaction = database == null;
            try {
                if(transaction) {
                    database = DataBaseICI.getWriteDatabase();
                    database.beginTransaction();
                }
                // The address is written first because its generated id fills the Endereco column
                // below.
                mSolicitacao.Endereco = EnderecoModel.insert(mSolicitacao.Endereco, database, false);
                ContentValues values = new ContentValues();
                values.put(Solicitacao.FIELDS.ENDERECO.NAME, mSolicitacao.Endereco.id);
                values.put(Solicitacao.FIELDS.USUARIO.NAME, mSolicitacao.Solicitante.Codigo);
                values.put(Solicitacao.FIELDS.PROTOCOLO_SOLICITACAO.NAME, mSolicitacao.ProtocoloSolicitacao);
                // String concatenation turns a null Origem into the text "null", so the NOT NULL
                // column always gets a value.
                values.put(Solicitacao.FIELDS.ORIGEM.NAME, mSolicitacao.Origem +"");
                values.put(Solicitacao.FIELDS.DATA_ABERTURA.NAME, mSolicitacao.DataAbertura);
                // Both derived date columns depend on DataAbertura being in the format DataUtil
                // parses.
                values.put(Solicitacao.FIELDS.DATA_BUSCA.NAME, DataUtil.formatarDataWsParaDataHoraPadrao(mSolicitacao.DataAbertura));
                values.put(Solicitacao.FIELDS.DATA_ORDER.NAME, DataUtil.formatarDataWsParaDate(mSolicitacao.DataAbertura).getTime());
                values.put(Solicitacao.FIELDS.SITUACAO.NAME, mSolicitacao.Situacao);
                values.put(Solicitacao.FIELDS.DESCRICAO.NAME, mSolicitacao.Descricao);
                values.put(Solicitacao.FIELDS.SIGILOSO.NAME, mSolicitacao.Sigiloso);
                values.put(Solicitacao.FIELDS.DATA_CANCELAMENTO.NAME, mSolicitacao.DataCancelamento);
                values.put(Solicitacao.FIELDS.MOTIVO_CANCELAMENTO.NAME, mSolicitacao.MotivoCancelamento);
                values.put(Solicitacao.FIELDS.ORGAO_RESPONSAVEL.NAME, mSolicitacao.OrgaoResponsavel);
                values.put(Solicitacao.FIELDS.DATA_RESPOSTA.NAME, mSolicitacao.DataResposta);
                values.put(Solicitacao.FIELDS.RESPOSTA.NAME, mSolicitacao.Resposta);
                values.put(Solicitacao.FIELDS.RESPOSTA_ACEITA.NAME, mSolicitacao.RespostaAceita);
                values.put(Solicitacao.FIELDS.COMENTARIO_RESPOSTA_NAO_ACEITA.NAME, mSolicitacao.ComentarioRespostaNaoAceita);
                // Stored as an explicit 1 or 0, which getSqlStatementResult reads back with == 1.
                values.put(Solicitacao.FIELDS.POSSUI_IMAGEM.NAME, mSolicitacao.PossuiImagem ? 1 : 0);
                values.put(Solicitacao.FIELDS.CODIGO_SERVIVO.NAME, mSolicitacao.Assunto.CodigoServico);
                values.put(Solicitacao.FIELDS.NOME_ASSUNTO.NAME, mSolicitacao.Assunto.NomeAssunto);
                values.put(Solicitacao.FIELDS.CODIGO_ASSUNTO.NAME, mSolicitacao.Assunto.CodigoAssunto);
                values.put(Solicitacao.FIELDS.NOME_SUBDIVISAO.NAME, mSolicitacao.Assunto.NomeSubdivisao);
                values.put(Solicitacao.FIELDS.CODIGO_SUBDIVISAO.NAME, mSolicitacao.Assunto.CodigoSubdivisao);
                values.put(Solicitacao.FIELDS.NOME_ASSUNTO_BUSCA.NAME, Util.removeAccents(mSolicitacao.Assunto.NomeAssunto));
                values.put(Solicitacao.FIELDS.NOME_SUBDIVISAO_BUSCA.NAME, Util.removeAccents(mSolicitacao.Assunto.NomeSubdivisao));
                values.put(Solicitacao.FIELDS.IMAGEM1.NAME, mSolicitacao.Imagem1);
                values.put(Solicitacao.FIELDS.IMAGEM2.NAME, mSolicitacao.Imagem2);
                values.put(Solicitacao.FIELDS.NOTIFICACAO.NAME, false);

                // insertOrThrow throws on a failed insert instead of returning -1, which sends
                // control to the rollback path below.
                mSolicitacao.id = database.insertOrThrow(Solicitacao.TABLE, null, values);

                // Child rows are written after the id is known and through the same database, so
                // they share the transaction.
                Complementacao.insert(mSolicitacao, database);
                RespostaDadoImportante.insert(mSolicitacao, database);

                if(transaction){
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
            } catch (Exception ex) {
                if(transaction)
                    database.endTransaction();
                ex.printStackTrace();
                throw ex;
            }
        } else {
            // The local id and address id are carried over so update rewrites the existing rows.
            // The stored coordinates replace whatever the incoming address held.
            mSolicitacao.id = solicitacaoExistente.id;
            mSolicitacao.Endereco.id = solicitacaoExistente.Endereco.id;
            mSolicitacao.Endereco.Latitude = solicitacaoExistente.Endereco.Latitude;
            mSolicitacao.Endereco.Longitude = solicitacaoExistente.Endereco.Longitude;
            // The database given by the caller is passed on, so update keeps the same transaction
            // rules.
            Solicitacao.update(mSolicitacao, database);
        }
        return mSolicitacao;
    }

    /**
     * Writes mSolicitacao over the row with its id. It needs a positive id and protocol and
     * non-null Solicitante and Assunto. The transaction rules are the same as in insert. The
     * Endereco column is not rewritten; the address row is updated in place instead.
     */
    public static Solicitacao update(Solicitacao mSolicitacao, SQLiteDatabase database) throws Exception{
        if(
                mSolicitacao == null ||

                        (
                                mSolicitacao.id <= 0 ||
                                        mSolicitacao.Solicitante == null ||
                                        mSolicitacao.Assunto == null ||
                                        mSolicitacao.ProtocoloSolicitacao <= 0
                        )

                )
            throw new Exception("Não é permitido valores null");

        ContentValues values = new ContentValues();
        values.put(Solicitacao.FIELDS.USUARIO.NAME, mSolicitacao.Solicitante.Codigo);
        values.put(Solicitacao.FIELDS.PROTOCOLO_SOLICITACAO.NAME, mSolicitacao.ProtocoloSolicitacao);
        values.put(Solicitacao.FIELDS.ORIGEM.NAME, mSolicitacao.Origem + "");
        values.put(Solicitacao.FIELDS.DATA_ABERTURA.NAME, mSolicitacao.DataAbertura);
        values.put(Solicitacao.FIELDS.DATA_BUSCA.NAME, DataUtil.formatarDataWsParaDataHoraPadrao(mSolicitacao.DataAbertura));
        values.put(Solicitacao.FIELDS.DATA_ORDER.NAME, DataUtil.formatarDataWsParaDate(mSolicitacao.DataAbertura).getTime());
        values.put(Solicitacao.FIELDS.SITUACAO.NAME, mSolicitacao.Situacao);
        values.put(Solicitacao.FIELDS.DESCRICAO.NAME, mSolicitacao.Descricao);
        values.put(Solicitacao.FIELDS.SIGILOSO.NAME, mSolicitacao.Sigiloso);
        values.put(Solicitacao.FIELDS.DATA_CANCELAMENTO.NAME, mSolicitacao.DataCancelamento);
        values.put(Solicitacao.FIELDS.MOTIVO_CANCELAMENTO.NAME, mSolicitacao.MotivoCancelamento);
        values.put(Solicitacao.FIELDS.ORGAO_RESPONSAVEL.NAME, mSolicitacao.OrgaoResponsavel);
        values.put(Solicitacao.FIELDS.DATA_RESPOSTA.NAME, mSolicitacao.DataResposta);
        values.put(Solicitacao.FIELDS.RESPOSTA.NAME, mSolicitacao.Resposta);
        values.put(Solicitacao.FIELDS.RESPOSTA_ACEITA.NAME, mSolicitacao.RespostaAceita);
        values.put(Solicitacao.FIELDS.COMENTARIO_RESPOSTA_NAO_ACEITA.NAME, mSolicitacao.ComentarioRespostaNaoAceita);
        values.put(Solicitacao.FIELDS.POSSUI_IMAGEM.NAME, mSolicitacao.PossuiImagem ? 1 : 0);
        // Each update re-enables the row, which is how the list insert restores rows that clear
        // disabled.
        values.put(FIELDS.NOTIFICACAO.NAME, false);
        values.put(Solicitacao.FIELDS.ENABLED.NAME, 1);

        // Subject fields are written only when they hold a value, so an Assunto with only a code
        // keeps the stored names. For example, CodigoAssunto 0 leaves the stored CodigoAssunto as
        // it is.
        if(mSolicitacao.Assunto.CodigoServico > 0)
            values.put(Solicitacao.FIELDS.CODIGO_SERVIVO.NAME, mSolicitacao.Assunto.CodigoServico);
        if(Util.temValor(mSolicitacao.Assunto.NomeAssunto)){
            values.put(Solicitacao.FIELDS.NOME_ASSUNTO.NAME, mSolicitacao.Assunto.NomeAssunto);
            values.put(Solicitacao.FIELDS.NOME_ASSUNTO_BUSCA.NAME, Util.removeAccents(mSolicitacao.Assunto.NomeAssunto));
        }
        if(mSolicitacao.Assunto.CodigoAssunto > 0)
            values.put(Solicitacao.FIELDS.CODIGO_ASSUNTO.NAME, mSolicitacao.Assunto.CodigoAssunto);
        if(Util.temValor(mSolicitacao.Assunto.NomeSubdivisao)){
            values.put(Solicitacao.FIELDS.NOME_SUBDIVISAO.NAME, mSolicitacao.Assunto.NomeSubdivisao);
            values.put(Solicitacao.FIELDS.NOME_SUBDIVISAO_BUSCA.NAME, Util.removeAccents(mSolicitacao.Assunto.NomeSubdivisao));
        }
        if(mSolicitacao.Assunto.CodigoSubdivisao > 0)
            values.put(Solicitacao.FIELDS.CODIGO_SUBDIVISAO.NAME, mSolicitacao.Assunto.CodigoSubdivisao);
        // Image paths are written only when not empty, so an empty Imagem1 or Imagem2 does not
        // erase a stored path.
        if(Util.temValor(mSolicitacao.Imagem1) || Util.temValor(mSolicitacao.Imagem2)){
            if(Util.temValor(mSolicitacao.Imagem1))
                values.put(Solicitacao.FIELDS.IMAGEM1.NAME, mSolicitacao.Imagem1);
            if(Util.temValor(mSolicitacao.Imagem2))
                values.put(Solicitacao.FIELDS.IMAGEM2.NAME, mSolicitacao.Imagem2);
        }

        boolean transaction = database == null;
        try {
            if(transaction) {
                database = DataBaseICI.getWriteDatabase();
                database.beginTransaction();
            }

            // Address, complements and important-data answers are written before the request row.
            // If the row update then matches nothing, the exception rolls back an own transaction;
            // a caller's transaction is left for the caller to end.
            EnderecoModel.update(mSolicitacao.Endereco, database);
            Complementacao.insert(mSolicitacao, database);
            RespostaDadoImportante.insert(mSolicitacao, database);
            if(database.update(Solicitacao.TABLE, values, Solicitacao.FIELDS.ID.NAME + " = " + mSolicitacao.id, null) == 0)
                throw new Exception("Usuário não encontrado.");

            if(transaction){
                database.setTransactionSuccessful();
                database.endTransaction();
            }
            return mSolicitacao;
        } catch (Exception ex) {
            if(transaction)
                database.endTransaction();
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * With mSolicitacao null it only sets Enabled to 0 on rows of a situation. Otherwise it
     * removes that request's address and deletes its row by protocol. The only call here passes
     * null.
     */
    private static void clear(SQLiteDatabase database, int situacao, Solicitacao mSolicitacao) throws Exception{
        boolean transaction = database == null;
        try {
            if(transaction) {
                database = DataBaseICI.getWriteDatabase();
                database.beginTransaction();
            }
            if(mSolicitacao == null){
                ContentValues values = new ContentValues();
                values.put(Solicitacao.FIELDS.ENABLED.NAME, 0);
                // A negative situacao updates with an empty where clause, which
                // SQLiteDatabase.update applies to every row.
                if(situacao >= 0) {
                    // "Em andamento" also covers the "falta dados" and "respondido" situations
                    if(situacao == SituacaoSolicitacao.EmAndamento.codigo){
                        database.update(TABLE, values, Solicitacao.FIELDS.SITUACAO.NAME + " IN ("
                                + SituacaoSolicitacao.EmAndamento.codigo + ", "
                                + SituacaoSolicitacao.FaltaDados.codigo + ", "
                                + SituacaoSolicitacao.Respondido.codigo
                                + ")", null);
                    }else
                        database.update(TABLE, values, Solicitacao.FIELDS.SITUACAO.NAME + " = " + situacao, null);
                }else
                    database.update(TABLE, values, "", null);
            }else {
                EnderecoModel.clear(database, mSolicitacao.Endereco, false);

                // A protocol of 0 or below deletes no request row, though the address is still
                // cleared.
                if(mSolicitacao.ProtocoloSolicitacao > 0)
                    database.delete(Solicitacao.TABLE, Solicitacao.PREFIX_DOT + Solicitacao.FIELDS.PROTOCOLO_SOLICITACAO.NAME + " = " + mSolicitacao.ProtocoloSolicitacao, null);
            }
            if(transaction){
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        } catch (Exception error) {
            if(transaction)
                database.endTransaction();
            error.printStackTrace();
            throw error;

        }
    }

    /**
     * Reads 23 columns starting at the counter, in the exact order getSqlStatement lists them, and
     * leaves the counter just past them. Adding a column means changing both methods at the same
     * position. The Endereco column is not read; callers get the address from their join.
     */
    public static Solicitacao getSqlStatementResult(IntegerIt it, Cursor cursor){
        Solicitacao solicitacao = new Solicitacao();
        solicitacao.Solicitante = new Usuario();
        solicitacao.Assunto = new AssuntoSubdivisao();

        solicitacao.id = cursor.getInt(it.add());
        solicitacao.Solicitante.Codigo = cursor.getInt(it.add());
        solicitacao.ProtocoloSolicitacao = cursor.getInt(it.add());
        solicitacao.Origem = cursor.getString(it.add());
        solicitacao.DataAbertura = cursor.getString(it.add());
        solicitacao.Situacao = cursor.getInt(it.add());
        solicitacao.Descricao = cursor.getString(it.add());
        solicitacao.Sigiloso = cursor.getInt(it.add()) == 1;
        solicitacao.DataCancelamento = cursor.getString(it.add());
        solicitacao.MotivoCancelamento = cursor.getString(it.add());
        solicitacao.OrgaoResponsavel = cursor.getString(it.add());
        solicitacao.DataResposta = cursor.getString(it.add());
        solicitacao.Resposta = cursor.getString(it.add());
        solicitacao.RespostaAceita = cursor.getInt(it.add()) == 1;
        solicitacao.ComentarioRespostaNaoAceita = cursor.getString(it.add());
        solicitacao.PossuiImagem = cursor.getInt(it.add()) == 1;
        solicitacao.Assunto.CodigoServico = cursor.getInt(it.add());
        solicitacao.Assunto.NomeAssunto = cursor.getString(it.add());
        solicitacao.Assunto.CodigoAssunto = cursor.getInt(it.add());
        solicitacao.Assunto.NomeSubdivisao = cursor.getString(it.add());
        solicitacao.Assunto.CodigoSubdivisao = cursor.getInt(it.add());
        solicitacao.Imagem1 = cursor.getString(it.add());
        solicitacao.Imagem2 = cursor.getString(it.add());
        return solicitacao;
    }

    /**
     * A prefix such as "SOL" gives " SOL._id, SOL.Usuario, ..." and an empty or null prefix gives
     * " _id, Usuario, ...". The leading space lets the result follow "SELECT " or ", " directly.
     */
    public static String getSqlStatement(String table){
        if(Util.temValor(table))
            table = " " + table + ".";
        else
            table = " ";
        return table + FIELDS.ID.NAME + ", " +
                table + FIELDS.USUARIO.NAME + ", " +
                table + FIELDS.PROTOCOLO_SOLICITACAO.NAME + ", " +
                table + FIELDS.ORIGEM.NAME + ", " +
                table + FIELDS.DATA_ABERTURA.NAME + ", " +
                table + FIELDS.SITUACAO.NAME + ", " +
                table + FIELDS.DESCRICAO.NAME + ", " +
                table + FIELDS.SIGILOSO.NAME + ", " +
                table + FIELDS.DATA_CANCELAMENTO.NAME + ", " +
                table + FIELDS.MOTIVO_CANCELAMENTO.NAME + ", " +
                table + FIELDS.ORGAO_RESPONSAVEL.NAME + ", " +
                table + FIELDS.DATA_RESPOSTA.NAME + ", " +
                table + FIELDS.RESPOSTA.NAME + ", " +
                table + FIELDS.RESPOSTA_ACEITA.NAME + ", " +
                table + FIELDS.COMENTARIO_RESPOSTA_NAO_ACEITA.NAME + ", " +
                table + FIELDS.POSSUI_IMAGEM.NAME + ", " +
                table + FIELDS.CODIGO_SERVIVO.NAME + ", " +
                table + FIELDS.NOME_ASSUNTO.NAME + ", " +
                table + FIELDS.CODIGO_ASSUNTO.NAME + ", " +
                table + FIELDS.NOME_SUBDIVISAO.NAME + ", " +
                table + FIELDS.CODIGO_SUBDIVISAO.NAME + ", " +
                table + FIELDS.IMAGEM1.NAME + ", " +
                table + FIELDS.IMAGEM2.NAME;
    }

    /**
     * Builds "Logradouro, Numero" and adds the complement, the district and, when asked, "city -
     * state". For example, "Rua A", "10", no complement, district "Centro", city "Curitiba" and
     * state "PR" with incluirCidade true give "Rua A, 10, Centro, Curitiba - PR". A null Endereco
     * gives an empty string.
     */
    public String getEndereco(boolean incluirCidade){
        String endereco = "";
        if(Endereco != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(Endereco.Logradouro);
            builder.append(", ");
            builder.append(Endereco.Numero);
            if (Util.temValor(Endereco.Complemento)) {
                builder.append(" ");
                builder.append(Endereco.Complemento);
            }
            // City and state are added only when Bairro is not null, even if the district name is
            // empty.
            if (Endereco.Bairro != null) {
                builder.append((Util.temValor(Endereco.Bairro.Nome)) ? ", " + Endereco.Bairro.Nome : "");
                // the state is only shown together with the city
                if (incluirCidade && Util.temValor(Endereco.Cidade)) {
                    builder.append(", " + Endereco.Cidade);
                    builder.append((Util.temValor(Endereco.Estado)) ? " - " + Endereco.Estado : "");
                }
            }
            endereco = builder.toString();
        }
        return endereco;
    }

    @Override
    public String getClassName(){
        return CLASSE;
    }

    /**
     * Equal only when the other object is a Solicitacao with the same positive protocol; objects
     * whose protocol is 0 or below never compare equal.
     */
    @Override
    public boolean equals(Object object){
        if(object == null ||
                object instanceof Solicitacao == false ||
                ((Solicitacao)object).ProtocoloSolicitacao <= 0 ||
                ProtocoloSolicitacao != ((Solicitacao)object).ProtocoloSolicitacao
                )
            return false;
        return true;
    }

    /**
     * Maps an origin text to a drawable. "Chat" and "Chat Humano" share one icon, and any unknown
     * text gets the same icon as "Mobile". A null tipo makes the String switch throw a
     * NullPointerException.
     */
    public int getIconOrigem(String tipo) {
        switch(tipo){
            case "Portal":
                return R.drawable.icn_solicitacao_portal;
            case "Telefone":
                return R.drawable.icn_solicitacao_telefone;
            case "Mobile":
                return R.drawable.icn_solicitacao_app;
            case "Chat Humano":
            case "Chat":
                return R.drawable.icn_solicitacao_chat;
            default:
                return R.drawable.icn_solicitacao_app;
        }
    }

    /**
     * Returns the known origin texts unchanged and an empty string for any other value; a null
     * tipo throws as in getIconOrigem.
     */
    public String getTextOrigem(String tipo) {
        switch(tipo){
            case "Portal":
                return "Portal";
            case "Telefone":
                return "Telefone";
            case "Mobile":
                return "Mobile";
            case "Chat Humano":
                return "Chat Humano";
            case "Chat":
                return "Chat";
            default:
                return "";
        }
    }

    /**
     * Turns the stored numeric code into a SituacaoSolicitacao through its own lookup.
     */
    public SituacaoSolicitacao getSituacao(){
        return SituacaoSolicitacao.getSituacao(Situacao);
    }
}
