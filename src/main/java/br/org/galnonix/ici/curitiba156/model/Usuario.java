/*
 * Maps a user between JSON, read through Gson names, and a local SQLite USUARIO table whose rows
 * point to an EnderecoModel address. Reads build one SELECT joining USUARIO to ENDERECO and fill
 * the user columns, then the address columns, from one shared column counter. insert looks the
 * user up by Codigo and either updates the stored row or inserts the address and then the user;
 * update writes the address and then the user. Each write method takes an optional database: given
 * null, it opens the write database and runs its own transaction, otherwise it works inside the
 * caller's.
 */
package br.org.galnonix.ici.curitiba156.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;
import br.org.galnonix.ici.icilibrary.model.database.IntegerIt;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;

import com.google.gson.annotations.SerializedName;

public class Usuario implements Request {

    /**
     * Column name and type pairs read by CREATE and by the ContentValues keys; getSqlStatement
     * spells the same names as literal strings, so a rename must be made in both places.
     */
    public interface FIELDS {
        interface CODIGO {
            String NAME = "Codigo";
            String TYPE = "INTEGER";
        }
        interface ENDERECO {
            String NAME = "Endereco";
            String TYPE = "INTEGER";
        }
        interface NOME {
            String NAME = "Nome";
            String TYPE = "TEXT";
        }
        interface SEXO {
            String NAME = "Sexo";
            String TYPE = "TEXT";
        }
        interface DATANASCIMENTO {
            String NAME = "DataNascimento";
            String TYPE = "TEXT";
        }
        interface EMAIL {
            String NAME = "Email";
            String TYPE = "TEXT";
        }
        interface CPF {
            String NAME = "CPF";
            String TYPE = "TEXT";
        }
        interface TELEFONE {
            String NAME = "Telefone";
            String TYPE = "TEXT";
        }
        interface CELULAR {
            String NAME = "Celular";
            String TYPE = "TEXT";
        }
    }

    public static final String TABLE = "USUARIO";
    public static final String PREFIX = "USU";
    public static final String PREFIX_DOT = PREFIX + ".";
    private static final String CLASSE = "Usuario";
    /**
     * Codigo is the primary key, so insert always supplies a positive value of its own; Endereco,
     * Nome and CPF are NOT NULL, and the foreign key deletes a user along with its ENDERECO row
     * when SQLite foreign keys are enabled.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE +
            "(" +
                FIELDS.CODIGO.NAME + " " +  FIELDS.CODIGO.TYPE + " CONSTRAINT PK_USUARIO_ID PRIMARY KEY" +
                ", " + FIELDS.ENDERECO.NAME + " " + FIELDS.ENDERECO.TYPE + " NOT NULL" +
                ", " + FIELDS.NOME.NAME + " " +  FIELDS.NOME.TYPE + " NOT NULL" +
                ", " + FIELDS.SEXO.NAME + " " +  FIELDS.SEXO.TYPE + " NULL" +
                ", " + FIELDS.DATANASCIMENTO.NAME + " " +  FIELDS.DATANASCIMENTO.TYPE + " NULL" +
                ", " + FIELDS.EMAIL.NAME + " " +  FIELDS.EMAIL.TYPE + " NULL" +
                ", " + FIELDS.CPF.NAME + " " +  FIELDS.CPF.TYPE + " NOT NULL" +
                ", " + FIELDS.TELEFONE.NAME + " " +  FIELDS.TELEFONE.TYPE + " NULL" +
                ", " + FIELDS.CELULAR.NAME + " " +  FIELDS.CELULAR.TYPE + " NULL" +
                ", CONSTRAINT FK_USUARIO_ENDERECO FOREIGN KEY (" + FIELDS.ENDERECO.NAME + ") REFERENCES ENDERECO(_id) ON DELETE CASCADE " +
            ")";

    public static final String PATH = "usuario/";
    public static final String IMAGE_TEMP = "usuario";

    /**
     * Alternate names are accepted only when reading JSON; written JSON uses the value name.
     */
    @SerializedName(value = FIELDS.CODIGO.NAME, alternate = { "codigo"})
    public int Codigo;

    @SerializedName(value = FIELDS.NOME.NAME, alternate = { "nome"})
    public String Nome = "";
    public String Sexo = "";

    @SerializedName(value = FIELDS.DATANASCIMENTO.NAME, alternate = { "dataNascimento", "datanascimento"})
    public String DataNascimento = "";
    public String Email = "";
    /**
     * Senha has no column in USUARIO, so it is never written to or read from the database.
     */
    public String Senha = "";

    @SerializedName(value = FIELDS.CPF.NAME, alternate = { "cpf", "Cpf"})
    public String CPF = "";
    public String Telefone = "";
    public String Celular = "";
    /**
     * Starts non-null so insert and update can hand it straight to EnderecoModel; reads replace it
     * with the joined address.
     */
    public EnderecoModel Endereco = new EnderecoModel();

    public String Mensagem;

    public Usuario(){

    }

    //<editor-fold desc="Métodos do Banco de Dados">

    public static void clear(SQLiteDatabase db) throws Exception {
        // A null db means standalone: open the write database and own the transaction; a supplied
        // db is left in the caller's transaction for the caller to commit.
        boolean localInstance = db == null;
        try {
            if (localInstance) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }
            // Addresses are cleared first; the empty where clause in the next delete then removes
            // every USUARIO row.
            EnderecoModel.clear(db, null, true);
            db.delete(Usuario.TABLE, "", null);
            // Runs inside the same try, so a failure here also ends an owned transaction without
            // committing the deletes.
            Util.setPath(Util.getFile(1, PATH), 1, false);
            if (localInstance) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception ex) {
            // Ending without setTransactionSuccessful rolls back everything since
            // beginTransaction; rethrowing lets the caller see the failure.
            if (localInstance) {
                db.endTransaction();
            }
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Column list in the exact order getSqlStatementResult reads it; prefix "USU" gives "
     * USU.Codigo,  USU.Nome, ...", and when Util.temValor rejects the prefix the names stand bare.
     * The Endereco column is left out because the address comes from the joined table.
     */
    public static String getSqlStatement(String prefix) {
        String preDot = "";
        if(Util.temValor(prefix))
            preDot = " " + prefix + ".";
        else
            preDot = " ";

        String sql =     preDot + "Codigo"
                +   ", " + preDot + "Nome"
                +   ", " + preDot + "Sexo"
                +   ", " + preDot + "DataNascimento"
                +   ", " + preDot + "Email"
                +   ", " + preDot + "CPF"
                +   ", " + preDot + "Telefone"
                +   ", " + preDot + "Celular";
        return sql;
    }

    /**
     * Column indices come from the shared resultIterator, not from names, so these reads must
     * follow getSqlStatement's order; the caller then passes the same iterator on to EnderecoModel
     * for the address columns.
     */
    public static Usuario getSqlStatementResult(IntegerIt resultIterator, Cursor c) {
        Usuario cli = new Usuario();
        cli.Codigo = 	c.getInt(resultIterator.add());
        cli.Nome = 		c.getString(resultIterator.add());
        cli.Sexo = 		c.getString(resultIterator.add());
        // Nullable columns (Sexo, DataNascimento, Email, Telefone, Celular) can come back null
        // here, replacing the empty-string defaults.
        cli.DataNascimento = 		c.getString(resultIterator.add());
        cli.Email = 		c.getString(resultIterator.add());
        cli.CPF = 		c.getString(resultIterator.add());
        cli.Telefone = 		c.getString(resultIterator.add());
        cli.Celular = 		c.getString(resultIterator.add());

        return cli;
    }

    /**
     * whereClauseWithoutParams is pasted into the SQL with no bind arguments, so it must be a
     * complete condition using the USU and END aliases, e.g. "USU.Codigo = 5" as insert builds it.
     * Because of the inner join, a user whose address row is missing is not found.
     */
    public static Usuario getUsuarioByClause(String whereClauseWithoutParams) throws Exception {
        Usuario cliAptoSync = null;

        SQLiteCursor listCursor = null;

        try {
            String statAddress   = getSqlStatement(Usuario.PREFIX);
            // The "END" prefix must match the alias given to ENDERECO in the join below.
            String statEnd   = EnderecoModel.getSqlStatement("END");

            SQLiteDatabase db = DataBaseICI.getReadDatabase();
            listCursor = (SQLiteCursor) DataBaseICI.execRead("SELECT " + statAddress + ", " + statEnd +
                    " FROM " + Usuario.TABLE + " " + Usuario.PREFIX +
                    " JOIN ENDERECO END ON END._id = " + Usuario.PREFIX_DOT + Usuario.FIELDS.ENDERECO.NAME +
                    " WHERE " + whereClauseWithoutParams
                    , db);

            // A null cursor and an empty result both leave the return value null; only the first
            // row is read.
            if (listCursor != null) {
                if (listCursor.moveToNext()) {
                    IntegerIt iterator = new IntegerIt(0);
                    cliAptoSync = getSqlStatementResult(iterator, listCursor);

                    cliAptoSync.Endereco = EnderecoModel.getSqlStatementResult(iterator, listCursor);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Runs on success and on rethrow alike, so the cursor is always released.
            if (listCursor != null)
                listCursor.close();
        }

        return cliAptoSync;
    }

    /**
     * Same query as getUsuarioByClause without a WHERE: it returns whichever joined row SQLite
     * yields first, or null, and with no ORDER BY, which user that is is not fixed when several
     * exist.
     */
    public static Usuario getUsuarioDb() throws Exception {
        Usuario cliAptoSync = null;
        SQLiteCursor listCursor = null;
        try {
            String statCli   = Usuario.getSqlStatement(Usuario.PREFIX);
            String statEnd   = EnderecoModel.getSqlStatement("END");
            SQLiteDatabase db = DataBaseICI.getReadDatabase();
            listCursor = (SQLiteCursor) DataBaseICI.execRead("SELECT " + statCli + ", " + statEnd +
                    " FROM " + Usuario.TABLE + " " + Usuario.PREFIX +
                    " JOIN ENDERECO END ON END._id = " + Usuario.PREFIX_DOT + Usuario.FIELDS.ENDERECO.NAME
                    , db);
            if (listCursor != null) {
                if (listCursor.moveToNext()) {
                    IntegerIt iterator = new IntegerIt(0);
                    cliAptoSync = getSqlStatementResult(iterator, listCursor);

                    cliAptoSync.Endereco = EnderecoModel.getSqlStatementResult(iterator, listCursor);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (listCursor != null)
                listCursor.close();
        }
        return cliAptoSync;
    }
    /**
     * Upsert keyed by Codigo: null or Codigo of zero or less is rejected. An existing id takes the
     * update path; otherwise the address and then the user are inserted. The returned cli may
     * carry a new Endereco object from EnderecoModel.insert.
     */
    public static Usuario insert(Usuario cli, SQLiteDatabase db) throws Exception {
        if (cli == null || cli.Codigo <= 0) {
            throw new Exception("Não é permitido valores null");
        } else {
            String wherePk = Usuario.PREFIX_DOT + Usuario.FIELDS.CODIGO.NAME + " = " + cli.Codigo;
            Usuario cliAptoDb = getUsuarioByClause(wherePk);
            if (cliAptoDb != null) {
                // Copying the stored address id makes update rewrite the address this user already
                // points to.
                cli.Endereco.id = cliAptoDb.Endereco.id;
                Usuario.update(cli, db);
                return cli;
            } else {
                boolean localInstance = db == null;
                try {
                    if (localInstance) {
                        db = DataBaseICI.getWriteDatabase();
                        db.beginTransaction();
                    }
                    // The address goes first because its id fills the NOT NULL Endereco column
                    // below.
                    cli.Endereco = EnderecoModel.insert(cli.Endereco, db, true);
                    ContentValues valuesCliente = new ContentValues();
                    valuesCliente.put(Usuario.FIELDS.CODIGO.NAME, cli.Codigo);
                    valuesCliente.put(Usuario.FIELDS.NOME.NAME, cli.Nome);
                    valuesCliente.put(Usuario.FIELDS.SEXO.NAME, cli.Sexo);
                    valuesCliente.put(Usuario.FIELDS.DATANASCIMENTO.NAME, cli.DataNascimento);
                    valuesCliente.put(Usuario.FIELDS.EMAIL.NAME, cli.Email);
                    valuesCliente.put(Usuario.FIELDS.CPF.NAME, cli.CPF);
                    valuesCliente.put(Usuario.FIELDS.TELEFONE.NAME, cli.Telefone);
                    valuesCliente.put(Usuario.FIELDS.CELULAR.NAME, cli.Celular);
                    valuesCliente.put(Usuario.FIELDS.ENDERECO.NAME, cli.Endereco.id);

                    // insertOrThrow turns a constraint failure, such as a null Nome or CPF hitting
                    // NOT NULL, into an exception that the catch handles like any other.
                    db.insertOrThrow(Usuario.TABLE, null, valuesCliente);

                    if (localInstance) {
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }

                } catch (Exception ex) {
                    if (localInstance)
                        db.endTransaction();
                    ex.printStackTrace();
                    throw ex;
                }
            }
        }
        return cli;
    }
    /**
     * Codigo and the Endereco column are never changed; the address row is found through
     * usuario.Endereco's own id, which must already be the stored one, as insert arranges.
     */
    public static Usuario update(Usuario usuario, SQLiteDatabase db) throws Exception {
        if (usuario == null || usuario.Codigo <= 0) {
            throw new Exception("Não é permitido valores null");
        }
        else {
            ContentValues cliValues = new ContentValues();
            cliValues.put(Usuario.FIELDS.NOME.NAME, usuario.Nome);
            cliValues.put(Usuario.FIELDS.SEXO.NAME, usuario.Sexo);
            cliValues.put(Usuario.FIELDS.DATANASCIMENTO.NAME, usuario.DataNascimento);
            cliValues.put(Usuario.FIELDS.EMAIL.NAME, usuario.Email);
            cliValues.put(Usuario.FIELDS.CPF.NAME, usuario.CPF);
            cliValues.put(Usuario.FIELDS.TELEFONE.NAME, usuario.Telefone);
            cliValues.put(Usuario.FIELDS.CELULAR.NAME, usuario.Celular);

            boolean localInstance = db == null;
            try {
                if (localInstance) {
                    db = DataBaseICI.getWriteDatabase();
                    db.beginTransaction();
                }

                // The address is written first; if the user row then turns out to be missing, the
                // exception below ends an owned transaction without commit, undoing the address
                // change too.
                EnderecoModel.update(usuario.Endereco, db);

                // Zero affected rows means no user with this Codigo, treated as an error rather
                // than a silent no-op.
                if (db.update(Usuario.TABLE, cliValues, Usuario.FIELDS.CODIGO.NAME + " = " + usuario.Codigo, null) == 0)
                    throw new Exception("Usuário não encontrado.");

                if (localInstance) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
                return usuario;
            } catch (Exception ex) {
                if (localInstance)
                    db.endTransaction();
                ex.printStackTrace();
                throw ex;
            }
        }
    }
    //</editor-fold>

    @Override
    public String getClassName() {
        return CLASSE;
    }

    public String getFirstName() {
        String name = "";
        if (Util.temValor(this.Nome)) {
            // Splits on single spaces and keeps a leading empty piece: "Ana Maria" gives "Ana",
            // but " Ana" gives "".
            String[] nameSplit = this.Nome.split(" ");
            if (nameSplit != null && nameSplit.length > 0) {
                name = nameSplit[0];
            } else {
                // Reached when the name is only spaces, since split then drops every empty piece
                // and returns an empty array.
                name = this.Nome;
            }
        } else {
            name = "";
        }
        return name;
    }

    /**
     * Takes the first letter of the first and last words: "Maria da Silva" gives "MS", and a
     * single word gives one letter. Leading and trailing spaces are ignored.
     */
    public String getNameInitials() {
        String nameInitials = "";
        if (Util.temValor(this.Nome)) {
            String[] nameSplit = this.Nome.trim().split(" ");
            if (nameSplit != null && nameSplit.length > 0) {
                // Letters are kept as written, not upper-cased: "maria silva" gives "ms".
                nameInitials = nameInitials + nameSplit[0].charAt(0) + (nameSplit.length > 1 ? nameSplit[nameSplit.length - 1].charAt(0) : "");
            } else {
                nameInitials = this.Nome;
            }
        } else {
            nameInitials = "";
        }

        return nameInitials;
    }
}
