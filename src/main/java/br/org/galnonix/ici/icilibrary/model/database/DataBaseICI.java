package br.org.galnonix.ici.icilibrary.model.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.org.galnonix.ici.icilibrary.model.endereco.BairroModel;
import br.org.galnonix.ici.icilibrary.model.endereco.CidadeModel;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.model.endereco.TipoLogradouroModel;
import br.org.galnonix.ici.icilibrary.model.endereco.UfModel;

/**
 * Banco SQLite da biblioteca. A aplicação o estende com as suas tabelas; o último helper iniciado
 * em startDatabase é o que os métodos estáticos usam.
 */
public class DataBaseICI extends SQLiteOpenHelper {

    private static DataBaseICI instance;

    public DataBaseICI(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Registra este helper e abre o banco, criando ou atualizando as tabelas.
     */
    public void startDatabase() {
        // Registered before opening, so static calls made during onCreate or onUpgrade already
        // find this helper.
        instance = this;
        // Opening now runs onCreate or onUpgrade at start instead of on first use.
        getWritableDatabase();
    }

    /**
     * Recria as tabelas da biblioteca, entre elas ENDERECO, referenciada pelas da aplicação.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Drops first, because onUpgrade runs this on a database whose tables already exist.
        db.execSQL("DROP TABLE IF EXISTS " + EnderecoModel.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + BairroModel.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + CidadeModel.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + UfModel.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + TipoLogradouroModel.TABLE);

        db.execSQL(EnderecoModel.CREATE);
        db.execSQL(BairroModel.CREATE);
        db.execSQL(CidadeModel.CREATE);
        db.execSQL(UfModel.CREATE);
        db.execSQL(TipoLogradouroModel.CREATE);
    }

    /**
     * Os dados locais são cópia do servidor, então uma nova versão recria tudo pelo onCreate (o
     * da subclasse, que também apaga as suas tabelas).
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change, including a downgrade path through here, loses all local rows.
        onCreate(db);
    }

    public static SQLiteDatabase getWriteDatabase() {
        // Throws NullPointerException until startDatabase has run.
        return instance.getWritableDatabase();
    }

    public static SQLiteDatabase getReadDatabase() {
        return instance.getReadableDatabase();
    }

    public static Cursor execRead(String sql, SQLiteDatabase db) {
        // sql is run as given, with no bound arguments; the caller closes the cursor.
        return db.rawQuery(sql, null);
    }
}
