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

/**
 * Classe para endereços de Bairro
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class BairroModel {

    public interface FIELDS {
        interface CODIGO {String NAME = "CODIGO"; String TYPE = "INTEGER";}
        interface NOME {String NAME = "NOME"; String TYPE = "TEXT";}
        interface UF { String NAME = "UF"; String TYPE = "TEXT";}
        interface CIDADE { String NAME = "CIDADE"; String TYPE = "TEXT";}

    }


    /**
     * Prefixo para utilização em aplicação
     */
    public static final String PREFIX = "BAI";
    /**
     * Prefixo + . para utilização em aplicação
     */
    public static final String PREFIX_DOT = PREFIX + ".";


    /**
     * Tabela - BAIRRO
     */
    public static final String TABLE = "BAIRRO";


    /**
     * Cria a tabela
     */
    public static final String CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE + "("
                    + FIELDS.CODIGO.NAME + " " + FIELDS.CODIGO.TYPE + " CONSTRAINT PK_BAIRRO_ID PRIMARY KEY, "
                    + FIELDS.NOME.NAME + " " + FIELDS.NOME.TYPE + " NOT NULL, "
                    + FIELDS.UF.NAME + " " + FIELDS.UF.TYPE + " NOT NULL, "
                    + FIELDS.CIDADE.NAME + " " + FIELDS.CIDADE.TYPE + " NOT NULL "
                    + ") ";

    /**
     * Identificador do Bairro
     */
    @SerializedName(value = "Codigo", alternate = "identificador")
    public long Codigo;
    /**
     * Nome do Bairro
     */
    @SerializedName(value = "Nome", alternate = "nomeCompleto")
    public String Nome;
    /**
     * UF onde fica a cidade
     */
    public transient String Uf;
    /**
     * Cidade em que fica o bairro
     */
    public transient String Cidade;

    public BairroModel(long codigo, String nome, String UF, String cidade) {
        this.Codigo = codigo;
        this.Nome = nome;
        this.Uf = UF;
        this.Cidade = cidade;
    }

    public BairroModel(String nome, String UF, String cidade) {
        // -2 marks a bairro without a code. insert refuses it because Codigo must be greater than
        // zero.
        this.Codigo = -2;
        this.Nome = nome;
        this.Uf = UF;
        this.Cidade = cidade;
    }

    public BairroModel() {
        this.Codigo = -1;
        this.Nome = "";
        this.Uf = "";
        this.Cidade = "";
    }

    @Override
    public String toString() {
        return Nome;
    }

    /**
     * Remove os bairros de uma cidade/UF; sem cidade e UF, remove tudo
     *
     * @param db     banco a usar; se null, abre um e controla a transação
     * @param UF     UF dos bairros
     * @param cidade cidade dos bairros
     * @throws Exception
     */
    private static void clear(SQLiteDatabase db, String UF, String cidade) throws Exception {
        // When db is null this method owns a transaction on its own write database. Otherwise the
        // caller owns the transaction and must commit or end it.
        boolean isHandleTransaction = (db == null);
        try {
            if (isHandleTransaction) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }

            // With cidade and UF both present, only that city's rows are deleted. If either is
            // missing, the empty where clause deletes every row in the table.
            db.delete(TABLE, (Util.temValor(cidade) && Util.temValor(UF)) ? (FIELDS.CIDADE.NAME + " = " + DatabaseUtils.sqlEscapeString(Util.removeAccents(cidade.toUpperCase())) + " AND " + FIELDS.UF.NAME + " = " + DatabaseUtils.sqlEscapeString(UF.toUpperCase())) : "", null);

            if (isHandleTransaction) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }

        } catch (Exception e) {
            // Ending without setTransactionSuccessful rolls back whatever this call began. A
            // caller-owned transaction is left for the caller to end.
            if (isHandleTransaction) db.endTransaction();
            e.printStackTrace();
            throw e;
        }
    }

    // Inserts one bairro. Codigo must be positive, so objects built with the two shorter
    // constructors (-2, -1) are rejected until a real code is set. Nome, Uf and Cidade must all
    // have a value.
    public static BairroModel insert(BairroModel b, SQLiteDatabase db) throws Exception {
        boolean isHandleTransaction = (db == null);
        if (b == null || b.Codigo <= 0 || !Util.temValor(b.Nome) || !Util.temValor(b.Uf) || !Util.temValor(b.Cidade)) {
            throw new Exception("Não é permitido valores null");
        }
        ContentValues cv = new ContentValues();
        cv.put(FIELDS.CODIGO.NAME, b.Codigo);
        cv.put(FIELDS.NOME.NAME, b.Nome);
        // UF is stored upper-cased and Cidade upper-cased without accents. clear and getBairrosList
        // normalise the city the same way before comparing, so it matches the stored value.
        cv.put(FIELDS.UF.NAME, b.Uf.toUpperCase());
        cv.put(FIELDS.CIDADE.NAME, Util.removeAccents(b.Cidade.toUpperCase()));


        try {
            if (isHandleTransaction) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }

            // insertOrThrow raises on a duplicate CODIGO, which aborts the whole batch when called
            // from insert(List...).
            db.insertOrThrow(TABLE, null, cv);

            if (isHandleTransaction) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }

            return b;
        } catch (Exception e) {
            if (isHandleTransaction) db.endTransaction();
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Acha um bairro na lista de bairros, baseado em Strings. Caso não seja encontrado nada, retorna null
     *
     * @param bairros    lista de bairros
     * @param nomeBairro nome bairro
     * @return BairroModel
     */
    public static BairroModel findBairro(List<BairroModel> bairros, String nomeBairro) {
        // Matching ignores accents and case on both sides and returns the first hit. A null
        // nomeBairro or a null list is not handled here.
        final String nomeBairroSemAcento = Util.removeAccents(nomeBairro);

        for (int i = 0; i < bairros.size(); i++) {
            BairroModel b = bairros.get(i);
            if (nomeBairroSemAcento.equalsIgnoreCase(Util.removeAccents(b.Nome))) {
                return b;
            }
        }

        return null;
    }

    /**
     * Pega lista de bairros, baseado em cidade e UF
     *
     * @param UF     UF da cidade
     * @param cidade cidade dos bairros
     * @return lista de bairros, ou null se a consulta não retornar cursor
     */
    public static List<BairroModel> getBairrosList(String UF, String cidade) throws Exception {
        Cursor c = null;

        try {
            StringBuilder sb = new StringBuilder("SELECT ");
            sb.append(getSqlStatement(PREFIX));
            sb.append(" FROM ").append(TABLE).append(" ").append(PREFIX);
            // The filter applies only when both UF and cidade have a value. Otherwise every bairro
            // is returned, ordered by name.
            if (Util.temValor(UF) && Util.temValor(cidade)) {
                sb.append(" WHERE ").append(PREFIX_DOT).append(FIELDS.UF.NAME).append(" = ").append(DatabaseUtils.sqlEscapeString(UF.toUpperCase())).append(" AND  ").append(PREFIX_DOT).append(FIELDS.CIDADE.NAME).append(" = ").append(DatabaseUtils.sqlEscapeString(Util.removeAccents(cidade.toUpperCase())));
            }
            sb.append(" ORDER BY ").append(PREFIX_DOT).append(FIELDS.NOME.NAME);

            SQLiteDatabase db = DataBaseICI.getReadDatabase();

            c = (SQLiteCursor) DataBaseICI.execRead(sb.toString(), db);


            if (c != null) {

                List<BairroModel> lista = new ArrayList<>();

                while (c.moveToNext()) {
                    lista.add(getSqlStatementResult(0, c));
                }
                return lista;
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (c != null) {
                c.close();
            }
        }


        // Reached only when execRead returns no cursor. An empty result gives an empty list
        // instead.
        return null;
    }

    // Builds the column list with an optional alias. For example "BAI" gives " BAI.CODIGO,
    // BAI.NOME,  BAI.UF,  BAI.CIDADE".
    public static String getSqlStatement(String prefix) {
        final String prefixLocal;
        if (Util.temValor(prefix)) {
            prefixLocal = " " + prefix + ".";
        } else {
            prefixLocal = " ";
        }
        return prefixLocal + FIELDS.CODIGO.NAME + ", " +
                prefixLocal + FIELDS.NOME.NAME + ", " +
                prefixLocal + FIELDS.UF.NAME + ", " +
                prefixLocal + FIELDS.CIDADE.NAME;
    }

    // Reads four consecutive columns starting at index, in the order produced by getSqlStatement.
    // Changing one of them means changing the other. index++ only changes the local copy, so the
    // caller's value is unchanged.
    public static BairroModel getSqlStatementResult(Integer index, Cursor c) throws Exception {
        BairroModel b = new BairroModel();
        b.Codigo = c.getLong(index++);
        b.Nome = c.getString(index++);
        b.Uf = c.getString(index++);
        b.Cidade = c.getString(index++);
        return b;
    }

    /**
     * Substitui no Banco de dados os bairros da cidade/UF pelos da lista recebida
     *
     * @param lista  - lista de bairros
     * @param UF     - UF para limpar banco
     * @param cidade - Cidade para limpar banco
     */
    public static void insert(List<BairroModel> lista, String UF, String cidade, SQLiteDatabase db) throws Exception {
        // A null or empty list changes nothing, so the existing bairros of that city stay in
        // place.
        if (lista != null && lista.size() > 0) {
            boolean isHandleTransaction = (db == null);
            try {

                if (isHandleTransaction) {
                    db = DataBaseICI.getWriteDatabase();
                    db.beginTransaction();
                }

                // Clear and the inserts share one transaction, so a failed insert restores the
                // previous bairros of the city.
                clear(db, UF, cidade);
                for (BairroModel b : lista) {
                    // Every item is forced to the given UF and cidade, overwriting any values it
                    // carried. This keeps the rows consistent with what clear removed.
                    b.Uf = UF;
                    b.Cidade = cidade;

                    insert(b, db);
                }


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
