/*
 * EnderecoModel holds one address (street type and name, number, postal code, city, state, text
 * coordinates and a BairroModel neighbourhood) and maps it to the ENDERECO SQLite table. Its
 * constructors fill it from several sources: a LogradouroModel, an autocomplete response, an
 * Android Address, a Location or LatLng, free text, or a coordinate request. Most text sources
 * then call setTipoLogradouro to split off the street type. Coordinates stay as strings and are
 * parsed on demand by getCoordenada, which turns comma decimals into dots. getSqlStatement builds
 * a column list that getSqlStatementResult must read back in the same order. insert, update and
 * clear write rows, opening their own transaction only when given a null database.
 */
package br.org.galnonix.ici.icilibrary.model.endereco;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Location;
import android.provider.BaseColumns;
import android.util.Log;

import br.org.galnonix.ici.icilibrary.controller.client.google.Rota;
import br.org.galnonix.ici.icilibrary.controller.client.request.google.GoogleCoordenadaRequest;
import br.org.galnonix.ici.icilibrary.controller.client.response.google.GoogleAutoCompleteResponse;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;
import br.org.galnonix.ici.icilibrary.model.database.IntegerIt;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing BaseColumns matches the "_id" primary key name used in FIELDS.ID.
 */
public class EnderecoModel implements BaseColumns {

    /**
     * A value of zero or less means the row is not stored yet. insert sends any id above zero to
     * update, and clear deletes by id only when it is above zero. Being transient, Java
     * serialization skips it.
     */
    public transient long id;

    /**
     * setTipoLogradouro fills this with the first word of the street name, for example "Rua" from
     * "Rua Augusta".
     */
    public String TipoLogradouro;
    public String Logradouro;
    /**
     * This is kept as text even though the NUMERO column is declared INTEGER.
     */
    public String Numero;
    public String Complemento;
    public String Transversal1;

    public String CEP;
    public String Cidade;
    public String Estado;
    public String Uf;
    /**
     * Latitude and Longitude may hold a comma decimal such as "-23,55". getCoordenada, insert and
     * update convert it before parsing.
     */
    public String Latitude;
    public String Longitude;

    public boolean Oficial;
    public BairroModel Bairro;
    /**
     * Only the Location and LatLng constructors set this to true.
     */
    public boolean fromMap;

    public transient Marker marker;

    /**
     * Numero and Transversal1 stay null here. Bairro is created so that getSqlStatementResult can
     * assign Bairro.Codigo and Bairro.Nome directly.
     */
    public EnderecoModel() {

        TipoLogradouro = "";
        Logradouro = "";
        Complemento = "";
        Cidade = "";
        Estado = "";
        Uf = "";
        Latitude = "";
        Longitude = "";
        CEP = "";

        Bairro = new BairroModel();

        fromMap = false;

    }

    /**
     * Estado and Uf both receive the state abbreviation. When the source carries no initial
     * neighbourhood, Bairro gets an empty BairroModel, so it is never null after this constructor.
     */
    public EnderecoModel(LogradouroModel logradouro) {
        fromMap = false;
        CEP = logradouro.cep;
        Logradouro = logradouro.logradouro;
        TipoLogradouro = logradouro.tipoLogradouro;
        Numero = null;
        Cidade = logradouro.nomeCidade;
        Estado = logradouro.siglaEstado;
        Uf = logradouro.siglaEstado;
        if(logradouro.bairro != null && logradouro.bairro.bairroInicial != null){
            Bairro = logradouro.bairro.bairroInicial;
        }else{
            Bairro = new BairroModel();
        }

         Latitude = "";
         Longitude = "";

    }

    /**
     * setTipoLogradouro must run after Logradouro is assigned, because it splits that value. The
     * neighbourhood is built with code -1.
     */
    public EnderecoModel(GoogleAutoCompleteResponse autoCompleteResponse) {
        fromMap = false;
        Logradouro = autoCompleteResponse.logradouro;
        setTipoLogradouro();
        Numero = null;
        Bairro = new BairroModel(-1, autoCompleteResponse.bairro, autoCompleteResponse.estado, autoCompleteResponse.cidade);
        Cidade = autoCompleteResponse.cidade;
        Estado = autoCompleteResponse.estado;
        Uf = autoCompleteResponse.estado;
        Latitude = autoCompleteResponse.latitude;
        Longitude = autoCompleteResponse.longitude;
        CEP = autoCompleteResponse.cep;
    }

    /**
     * This is the same as the single-argument autocomplete constructor, except that the caller
     * supplies the number.
     */
    public EnderecoModel(GoogleAutoCompleteResponse autoCompleteResponse, String numero) {
        fromMap = false;
        Logradouro = autoCompleteResponse.logradouro;
        setTipoLogradouro();
        Numero = numero;
        Bairro = new BairroModel(-1, autoCompleteResponse.bairro, autoCompleteResponse.estado, autoCompleteResponse.cidade);
        Cidade = autoCompleteResponse.cidade;
        Estado = autoCompleteResponse.estado;
        Uf = autoCompleteResponse.estado;
        Latitude = autoCompleteResponse.latitude;
        Longitude = autoCompleteResponse.longitude;
        CEP = autoCompleteResponse.cep;
    }

    /**
     * If address is null, every field except fromMap stays null, Bairro included.
     */
    public EnderecoModel(Address address) {
        fromMap = false;
        setEnderecoByAddress(address);
    }

    /**
     * Each value read from the Address overwrites the current one. The neighbourhood and the
     * coordinates are only replaced when the Address provides them, so earlier values survive
     * otherwise.
     */
    public void setEnderecoByAddress(Address address) {
        if (address == null) {
            return;
        }

        Logradouro = address.getThoroughfare();
        setTipoLogradouro();

        String numero = address.getFeatureName();
        // The pattern \d* also matches an empty string. So "123" is kept as the number, "" stays
        // "", and a feature name such as "Praça Central" becomes "".
        if (numero != null && numero.matches("\\d*")) {
            Numero = numero;
        } else {
            Numero = "";
        }

        CEP = address.getPostalCode();
        if (Util.temValor(CEP)) {
            // This strips separators, so "01310-100" becomes "01310100".
            CEP = CEP.replace("-", "").replace(" ", "");
        }

        Uf = UfModel.getUF(address.getAdminArea());
        // Estado takes the same abbreviation as Uf rather than a full state name.
        Estado = Uf;

        Cidade = address.getSubAdminArea();

        String bairro = address.getSubLocality();
        if (Util.temValor(bairro)) {
            Bairro = new BairroModel(bairro, Uf, Cidade);
        }

        if (address.hasLatitude() && address.hasLongitude()) {
            Latitude = Double.toString(address.getLatitude());
            Longitude = Double.toString(address.getLongitude());
        }

    }

    /**
     * Concatenating with "" gives Double's string form, for example "-23.5505". A null location
     * leaves both coordinates empty.
     */
    public EnderecoModel(Location location) {
        fromMap = true;
        if (location != null) {
            Latitude = location.getLatitude() + "";
            Longitude = location.getLongitude() + "";
        } else {
            Latitude = "";
            Longitude = "";
        }
    }

    public EnderecoModel(LatLng latLng) {
        fromMap = true;
        if (latLng != null) {
            Latitude = latLng.latitude + "";
            Longitude = latLng.longitude + "";
        } else {
            Latitude = "";
            Longitude = "";
        }

    }

    /**
     * Example: "Rua Augusta, 123" gives Numero "123". Removing commas and "123" and trimming
     * leaves "Rua Augusta", which setTipoLogradouro splits into "Rua" and "Augusta". City and
     * state come from Constants, while Bairro and Estado stay null. A null argument throws inside
     * getNumero.
     */
    public EnderecoModel(String endereco) {
        fromMap = false;
        Numero = getNumero(endereco);
        Logradouro = endereco.replace(",", "").replace(Numero, "").trim();
        setTipoLogradouro();
        Uf = Constants.UF;
        Cidade = Constants.CIDADE;
    }

    /**
     * The CEP is copied as received, without removing separators. The neighbourhood is built with
     * code -1.
     */
    public EnderecoModel(GoogleCoordenadaRequest coordenadaRequest) {
        fromMap = false;
        CEP = coordenadaRequest.cep;
        Logradouro = coordenadaRequest.logradouro;
        setTipoLogradouro();
        Numero = coordenadaRequest.numero;
        Bairro = new BairroModel(-1, coordenadaRequest.bairro, coordenadaRequest.uf, coordenadaRequest.cidade);
        Cidade = coordenadaRequest.cidade;
        Estado = coordenadaRequest.uf;
        Uf = coordenadaRequest.uf;
        Latitude = coordenadaRequest.latitude;
        Longitude = coordenadaRequest.longitude;
    }

    /**
     * The last comma-separated part wins, with everything except digits and dots removed. For
     * example, "Rua A, 45B" gives "45". Without a comma, the last space-separated word is used, so
     * "Av Paulista 1000" gives "1000". split drops trailing empty parts, so "Rua A," has one comma
     * part, falls through to the space split, and returns "" from "A,".
     */
    public static String getNumero(String endereco) {
        String[] temp = endereco.split(",");
        if (temp.length > 1) {
            return (temp[temp.length - 1]).replaceAll("[^0-9.]", "");
        }
        temp = endereco.split(" ");
        if (temp.length > 1) {
            return (temp[temp.length - 1]).replaceAll("[^0-9.]", "");
        }
        return "";
    }

    /**
     * The first word moves to TipoLogradouro and the remaining words are rejoined with single
     * spaces. A one-word name leaves TipoLogradouro unchanged. Calling this again re-splits the
     * result: "Avenida Dom Pedro" gives "Avenida" and "Dom Pedro", and a second call gives "Dom"
     * and "Pedro".
     */
    public void setTipoLogradouro() {
        if (!Util.temValor(Logradouro))return;

        String[] splitedLog = Logradouro.split(" ");
        if (splitedLog != null && splitedLog.length > 1) {
            TipoLogradouro = splitedLog[0];
            Logradouro = splitedLog[1];
            for (int i = 2; i < splitedLog.length; i++) {
                Logradouro += " " + splitedLog[i];
            }
        }
    }

    /**
     * With alias "E" this returns " E._id, E.CEP, E.TipoLogradouro, …" and so on. Without an
     * alias, names are only preceded by a space. LogradouroBusca, BairroNomeBusca and Tipo are
     * left out, giving 13 columns whose order getSqlStatementResult depends on.
     */
    public static String getSqlStatement(String tabela) {
        boolean comTabela = Util.temValor(tabela);
        if (comTabela) tabela = " " + tabela + ".";
        else tabela = " ";
        return tabela + FIELDS.ID.NAME + ", " + tabela + FIELDS.CEP.NAME + ", " + tabela + FIELDS.TIPOLOGRADOURO.NAME + ", " + tabela + FIELDS.LOGRADOURO.NAME + ", " + tabela + FIELDS.NUMERO.NAME + ", " + tabela + FIELDS.COMPLEMENTO.NAME + ", " + tabela + FIELDS.TRANSVERSAL1.NAME + ", "
                + tabela + FIELDS.CIDADE.NAME + ", " + tabela + FIELDS.ESTADO.NAME + ", " + tabela + FIELDS.LATITUDE.NAME + ", " + tabela + FIELDS.LONGITUDE.NAME + ", " + tabela + FIELDS.BAIRRO_CODIGO.NAME + ", " + tabela + FIELDS.BAIRRO_NOME.NAME;
    }

    /**
     * Columns are read in exactly the order getSqlStatement lists them, each index taken from
     * i.add(), so changing one method requires changing the other. The table has no Uf column, so
     * Uf is copied from Estado.
     */
    public static EnderecoModel getSqlStatementResult(IntegerIt i, Cursor cursor) {
        EnderecoModel endereco = new EnderecoModel();
        endereco.id = cursor.getLong(i.add());
        endereco.CEP = cursor.getString(i.add());
        endereco.TipoLogradouro = cursor.getString(i.add());
        endereco.Logradouro = cursor.getString(i.add());
        endereco.Numero = cursor.getString(i.add());
        endereco.Complemento = cursor.getString(i.add());
        endereco.Transversal1 = cursor.getString(i.add());
        endereco.Cidade = cursor.getString(i.add());
        endereco.Estado = cursor.getString(i.add());
        endereco.Latitude = cursor.getString(i.add());
        endereco.Longitude = cursor.getString(i.add());
        endereco.Bairro.Codigo = cursor.getLong(i.add());
        endereco.Bairro.Nome = cursor.getString(i.add());
        endereco.Uf = endereco.Estado;
        return endereco;
    }

    /**
     * The source's coordinates replace this object's coordinates whenever they parse, even if this
     * object already has its own. The neighbourhood is taken only when this object has no named
     * one, and the same BairroModel object is assigned rather than a copy.
     */
    public void completaEndereco(EnderecoModel enderecoFonte) {
        if (enderecoFonte == null) return;

        LatLng latLng = enderecoFonte.getCoordenada();
        if (latLng != null) {
            this.Latitude = latLng.latitude + "";
            this.Longitude = latLng.longitude + "";
        }

        if (Bairro == null || !Util.temValor(Bairro.Nome)) {
            if (enderecoFonte.Bairro != null && Util.temValor(enderecoFonte.Bairro.Nome)) {
                this.Bairro = enderecoFonte.Bairro;
            }
        }

    }

    public LatLng getCoordenada() {
        if (Util.temValor(Latitude) && Util.temValor(Longitude)) {
            try {

                // Comma decimals are normalised here, so "-23,55" parses as -23.55.
                String lat = Latitude.replace(",", ".");
                String lng = Longitude.replace(",", ".");

                double latitude = Double.parseDouble(lat);
                double longitude = Double.parseDouble(lng);
                LatLng latLng = new LatLng(latitude, longitude);
                return latLng;
            } catch (Exception ex) {
                // A parse failure is logged and the method falls through to return null, the same
                // result as missing values.
                Log.i("erro", ex.getMessage());
            }
        }
        return null;
    }

    /**
     * A null argument is ignored, leaving the previous coordinates unchanged.
     */
    public void setCoordenada(LatLng coordenada) {
        if (coordenada != null) {
            this.Latitude = coordenada.latitude + "";
            this.Longitude = coordenada.longitude + "";
        }
    }

    /**
     * The result is in metres. Both points must be non-null.
     */
    public static double getPointsDistance(LatLng p1, LatLng p2) {
        return getPointsDistance(p1.latitude, p1.longitude, p2.latitude, p2.longitude);
    }

    /**
     * This is the haversine distance on a sphere of radius 6371 km, with each (1 - cos x) / 2 term
     * standing for the squared sine of half the angle. Example: two points one degree of latitude
     * apart give a ≈ 0.0000762 and asin(sqrt(a)) ≈ 0.008727, so 2 × 6371 × 0.008727 ≈ 111.2 km,
     * returned as about 111195 metres.
     */
    public static double getPointsDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double r = 6371; // km
        double p = Math.PI / 180;

        double a = 0.5 - Math.cos((latitude2 - latitude1) * p) / 2
                + Math.cos(latitude1 * p) * Math.cos(latitude2 * p)
                * (1 - Math.cos((longitude2 - longitude1) * p)) / 2;

        return (2 * r * Math.asin(Math.sqrt(a))) * 1000f;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (Util.temValor(TipoLogradouro)) {
            sb.append(TipoLogradouro).append(" ");
        }
        sb.append(Logradouro);
        if (Util.temValor(Numero)) {
            sb.append(", ").append(Numero);
        }
        if (Bairro != null && Util.temValor(Bairro.Nome)) {
            sb.append(" - ").append(Bairro.Nome);
        }
        if (Util.temValor(CEP)) {
            sb.append(" - ").append(CEP);
        }
        return sb.toString();
    }

    /**
     * The output always has four comma-separated parts after the street name. A missing number
     * becomes "0", and a missing city or UF falls back to Constants. For example, "Rua Augusta"
     * with nothing else gives "Rua Augusta, 0, " followed by the default city and UF.
     */
    public String toStringBusca() {
        StringBuilder sb = new StringBuilder();
        if (Util.temValor(TipoLogradouro)) {
            sb.append(TipoLogradouro).append(" ");
        }
        if (Util.temValor(Logradouro)) {
            sb.append(Logradouro);
        }
        if (Util.temValor(Numero)) {
            sb.append(", ").append(Numero);
        } else {
            sb.append(", ").append("0");
        }
        if (Util.temValor(Cidade)) {
            sb.append(", ").append(Cidade);
        } else {
            sb.append(", ").append(Constants.CIDADE);
        }
        if (Util.temValor(Uf)) {
            sb.append(", ").append(Uf);
        } else {
            sb.append(", ").append(Constants.UF);
        }
        return sb.toString();
    }

    /**
     * This adds city and UF without defaults and leaves out the CEP.
     */
    public String toStringFull() {
        StringBuilder sb = new StringBuilder();
        if (Util.temValor(TipoLogradouro)) {
            sb.append(TipoLogradouro).append(" ");
        }
        if (Util.temValor(Logradouro)) {
            sb.append(Logradouro);
        }
        if (Util.temValor(Numero)) {
            sb.append(", ").append(Numero);
        }
        if (Bairro != null && Util.temValor(Bairro.Nome)) {
            sb.append(" - ").append(Bairro.Nome);
        }
        if (Util.temValor(Cidade)) {
            sb.append(", ").append(Cidade);
        }
        if (Util.temValor(Uf)) {
            sb.append(", ").append(Uf);
        }
        return sb.toString();
    }

    public String toStringShort() {
        return toStringShort(false);
    }

    /**
     * The neighbourhood is appended only when requested. The no-argument overload always omits it.
     */
    public String toStringShort(boolean incluirBairro) {
        StringBuilder sb = new StringBuilder();
        if (Util.temValor(TipoLogradouro)) {
            sb.append(TipoLogradouro).append(" ");
        }
        if (Util.temValor(Logradouro)) {
            sb.append(Logradouro);
        }
        if (Util.temValor(Numero)) {
            sb.append(", ").append(Numero);
        }
        if (incluirBairro && Bairro != null && Util.temValor(Bairro.Nome)) {
            sb.append(" - ").append(Bairro.Nome);
        }
        return sb.toString();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////// FIELDS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static final String PREFIX = "END";
    public static final String PREFIX_DOT = PREFIX + ".";
    public static final String TABLE = "ENDERECO";
    /**
     * The table has 16 columns, including the accent-free search copies and Tipo, which
     * getSqlStatement does not select. The last four columns are NOT NULL, so insert must always
     * supply them.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
            FIELDS.ID.NAME + " " + FIELDS.ID.TYPE + " CONSTRAINT PK_" + TABLE + "_ID PRIMARY KEY, " +
            FIELDS.CEP.NAME + " " + FIELDS.CEP.TYPE + " NULL, " +
            FIELDS.TIPOLOGRADOURO.NAME + " " + FIELDS.TIPOLOGRADOURO.TYPE + " NULL, " +
            FIELDS.LOGRADOURO.NAME + " " + FIELDS.LOGRADOURO.TYPE + " NULL, " +
            FIELDS.LOGRADOURO_BUSCA.NAME + " " + FIELDS.LOGRADOURO_BUSCA.TYPE + " NULL, " +
            FIELDS.NUMERO.NAME + " " + FIELDS.NUMERO.TYPE + " NULL, " +
            FIELDS.COMPLEMENTO.NAME + " " + FIELDS.COMPLEMENTO.TYPE + " NULL, " +
            FIELDS.TRANSVERSAL1.NAME + " " + FIELDS.TRANSVERSAL1.TYPE + " NULL, " +
            FIELDS.CIDADE.NAME + " " + FIELDS.CIDADE.TYPE + " NULL, " +
            FIELDS.ESTADO.NAME + " " + FIELDS.ESTADO.TYPE + " NULL, " +
            FIELDS.LATITUDE.NAME + " " + FIELDS.LATITUDE.TYPE + " NULL, " +
            FIELDS.LONGITUDE.NAME + " " + FIELDS.LONGITUDE.TYPE + " NULL, " +
            FIELDS.BAIRRO_CODIGO.NAME + " " + FIELDS.BAIRRO_CODIGO.TYPE + " NOT NULL, " +
            FIELDS.BAIRRO_NOME.NAME + " " + FIELDS.BAIRRO_NOME.TYPE + " NOT NULL, " +
            FIELDS.BAIRRO_BUSCA.NAME + " " + FIELDS.BAIRRO_BUSCA.TYPE + " NOT NULL, " +
            FIELDS.TIPO.NAME + " " + FIELDS.TIPO.TYPE + " NOT NULL " +
            ") ";

    /**
     * This holds routes cached per coordinate pair by putRota. It stays null until the first route
     * is added.
     */
    public List<Rota> rotas = null;
    public List<Object> pontosOnibus = null;


    /**
     * Each nested interface pairs a column NAME with its SQLite TYPE. CREATE, getSqlStatement,
     * insert and update all build their SQL from these constants.
     */
    public static interface FIELDS {
        public static interface ID {
            static final String NAME = "_id";
            static final String TYPE = "INTEGER";
        }

        public static interface CEP {
            static final String NAME = "CEP";
            static final String TYPE = "TEXT";
        }

        public static interface TIPOLOGRADOURO {
            static final String NAME = "TipoLogradouro";
            static final String TYPE = "TEXT";
        }

        public static interface LOGRADOURO {
            static final String NAME = "Logradouro";
            static final String TYPE = "TEXT";
        }

        public static interface LOGRADOURO_BUSCA {
            static final String NAME = "LogradouroBusca";
            static final String TYPE = "TEXT";
        }

        public static interface NUMERO {
            static final String NAME = "Numero";
            static final String TYPE = "INTEGER";
        }

        public static interface COMPLEMENTO {
            static final String NAME = "Complemento";
            static final String TYPE = "TEXT";
        }

        public static interface TRANSVERSAL1 {
            static final String NAME = "Transversal1";
            static final String TYPE = "TEXT";
        }

        public static interface CIDADE {
            static final String NAME = "Cidade";
            static final String TYPE = "TEXT";
        }

        public static interface ESTADO {
            static final String NAME = "Estado";
            static final String TYPE = "TEXT";
        }

        public static interface LATITUDE {
            static final String NAME = "Latitude";
            static final String TYPE = "TEXT";
        }

        public static interface LONGITUDE {
            static final String NAME = "Longitude";
            static final String TYPE = "TEXT";
        }

        public static interface BAIRRO_CODIGO {
            static final String NAME = "BairroCodigo";
            static final String TYPE = "INTEGER";
        }

        public static interface BAIRRO_NOME {
            static final String NAME = "BairroNome";
            static final String TYPE = "TEXT";
        }

        public static interface BAIRRO_BUSCA {
            static final String NAME = "BairroNomeBusca";
            static final String TYPE = "TEXT";
        }

        public static interface TIPO {
            static final String NAME = "Tipo";
            static final String TYPE = "INTEGER";
        }

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////// DATABASE FUNCTIONS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static void clear(SQLiteDatabase db, EnderecoModel endereco, boolean tipo) throws Exception {
        // A null db means this call opens the write database and owns the transaction. Otherwise
        // the work joins the caller's transaction, and committing is left to the caller.
        boolean exceptionHandler = db == null;
        try {
            if (exceptionHandler) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }

            if (endereco == null) {
                // Without an address, every row of the given kind is deleted: Tipo 1 when tipo is
                // true, 0 otherwise. An address whose id is zero or less deletes nothing.
                db.delete(TABLE, FIELDS.TIPO.NAME + " = " + (tipo ? 1 : 0), null);
            } else if (endereco.id > 0) {
                db.delete(TABLE, FIELDS.ID.NAME + " = " + endereco.id, null);
            }

            if (exceptionHandler) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception ex) {
            if (exceptionHandler) {
                // On Android, ending a transaction without setTransactionSuccessful rolls it back.
                // The exception is then rethrown.
                db.endTransaction();
            }
            ex.printStackTrace();
            throw ex;
        }
    }

    public static EnderecoModel insert(EnderecoModel endereco, SQLiteDatabase db, boolean tipo) throws Exception {
        // A null Bairro is rejected up front because the neighbourhood columns are NOT NULL.
        if (endereco == null || endereco.Bairro == null) {
            throw new Exception("Não é permitido valores null");
        }

        if (endereco.id > 0) {
            // A stored address is updated rather than inserted, so update's "not found" exception
            // can surface from here.
            update(endereco, db);
        } else {
            ContentValues cv = new ContentValues();
            cv.put(FIELDS.CEP.NAME, endereco.CEP);
            cv.put(FIELDS.TIPOLOGRADOURO.NAME, endereco.TipoLogradouro);
            cv.put(FIELDS.LOGRADOURO.NAME, endereco.Logradouro);
            // The search column keeps an accent-free copy of the street name, produced by
            // Util.removeAccents.
            cv.put(FIELDS.LOGRADOURO_BUSCA.NAME, Util.removeAccents(endereco.Logradouro));
            cv.put(FIELDS.NUMERO.NAME, endereco.Numero);
            cv.put(FIELDS.COMPLEMENTO.NAME, endereco.Complemento);
            cv.put(FIELDS.TRANSVERSAL1.NAME, endereco.Transversal1);
            cv.put(FIELDS.CIDADE.NAME, endereco.Cidade);
            // A missing state falls back to Constants.UF.
            cv.put(FIELDS.ESTADO.NAME, Util.temValor(endereco.Estado) ? endereco.Estado : Constants.UF);

            try {
                String lat = endereco.Latitude;
                String lng = endereco.Longitude;

                // Both coordinates are written only when both are present and both parse. After
                // comma normalisation, "-23,5" is stored as the text "-23.5". A parse failure is
                // only printed, and the row is still inserted with NULL coordinates.
                if (Util.temValor(lat) && Util.temValor(lng)) {
                    lat = lat.replace(",", ".");
                    lng = lng.replace(",", ".");

                    // forca o parse, para evitar valores corrompidos na base
                    double latitude = Double.parseDouble(lat);
                    double longitude = Double.parseDouble(lng);

                    cv.put(FIELDS.LATITUDE.NAME, lat);
                    cv.put(FIELDS.LONGITUDE.NAME, lng);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            cv.put(FIELDS.BAIRRO_CODIGO.NAME, endereco.Bairro != null ? endereco.Bairro.Codigo : -2);
            // The BairroNome column is NOT NULL, so a Bairro whose Nome is null makes
            // insertOrThrow throw.
            cv.put(FIELDS.BAIRRO_NOME.NAME, endereco.Bairro != null ? endereco.Bairro.Nome : "");
            cv.put(FIELDS.BAIRRO_BUSCA.NAME, endereco.Bairro != null ? Util.removeAccents(endereco.Bairro.Nome) : "");
            // Tipo is the flag that clear uses to delete one kind of address in bulk.
            cv.put(FIELDS.TIPO.NAME, tipo ? "1" : "0");

            boolean exceptionHandler = db == null;
            try {
                if (exceptionHandler) {
                    db = DataBaseICI.getWriteDatabase();
                    db.beginTransaction();
                }
                // The new row id is written back into the object, so a later insert of the same
                // object goes to update.
                endereco.id = db.insertOrThrow(TABLE, null, cv);

                if (exceptionHandler) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } catch (Exception ex) {
                if (exceptionHandler) {
                    db.endTransaction();
                }
                ex.printStackTrace();
                throw ex;
            }

        }
        return endereco;
    }

    public static EnderecoModel update(EnderecoModel endereco, SQLiteDatabase db) throws Exception {
        // The address must already have a row, which means an id above zero.
        if (endereco == null || endereco.id <= 0) {
            throw new Exception("Não é permitido valores null");
        }

        boolean exceptionHandler = db == null;
        try {
            if (exceptionHandler) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }

            ContentValues cv = new ContentValues();
            cv.put(FIELDS.CEP.NAME, endereco.CEP);
            cv.put(FIELDS.TIPOLOGRADOURO.NAME, endereco.TipoLogradouro);
            cv.put(FIELDS.LOGRADOURO.NAME, endereco.Logradouro);
            cv.put(FIELDS.LOGRADOURO_BUSCA.NAME, Util.removeAccents(endereco.Logradouro));
            cv.put(FIELDS.NUMERO.NAME, endereco.Numero);
            cv.put(FIELDS.COMPLEMENTO.NAME, endereco.Complemento);

            // Transversal1, Cidade and Estado are overwritten only when non-empty, so blank values
            // keep what is stored. CEP, Numero and Complemento are always overwritten, even with
            // null.
            if (Util.temValor(endereco.Transversal1)) {
                cv.put(FIELDS.TRANSVERSAL1.NAME, endereco.Transversal1);
            }

            if (Util.temValor(endereco.Cidade)) {
                cv.put(FIELDS.CIDADE.NAME, endereco.Cidade);
            }

            if (Util.temValor(endereco.Estado)) {
                cv.put(FIELDS.ESTADO.NAME, endereco.Estado);
            }

            try {
                String lat = endereco.Latitude;
                String lng = endereco.Longitude;

                if (Util.temValor(lat) && Util.temValor(lng)) {
                    lat = lat.replace(",", ".");
                    lng = lng.replace(",", ".");

                    // forca o parse, para evitar valores corrompidos na base
                    double latitude = Double.parseDouble(lat);
                    double longitude = Double.parseDouble(lng);

                    cv.put(FIELDS.LATITUDE.NAME, lat);
                    cv.put(FIELDS.LONGITUDE.NAME, lng);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Without a Bairro, the stored neighbourhood columns are left as they are.
            if (endereco.Bairro != null) {
                cv.put(FIELDS.BAIRRO_CODIGO.NAME, endereco.Bairro.Codigo);
                cv.put(FIELDS.BAIRRO_NOME.NAME, endereco.Bairro.Nome);
                cv.put(FIELDS.BAIRRO_BUSCA.NAME, Util.removeAccents(endereco.Bairro.Nome));
            }

            // If no row has this id, an exception is thrown. When this call owns the transaction,
            // that rolls back the attempt.
            if (db.update(TABLE, cv, FIELDS.ID.NAME + " = " + endereco.id, null) == 0) {
                throw new Exception("Endereço não encontrado.");
            }

            if (exceptionHandler) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception ex) {
            if (exceptionHandler) {
                db.endTransaction();
            }
            ex.printStackTrace();
            throw ex;
        }

        return endereco;
    }

    /**
     * This is a linear search with exact double equality, so only the very same coordinates find a
     * route.
     */
    public Rota getRota(double lat, double lng){
        if(rotas!=null){
            for(Rota r:rotas){
                if(r.lat == lat && r.lng == lng)return r;
            }
        }
        return null;
    }

    /**
     * An existing entry for the same coordinates keeps its object but takes the new route list.
     * Otherwise the route is appended, and the list is created on first use.
     */
    public void putRota(Rota r){
        Rota pk = getRota(r.lat,r.lng);
        if(pk!=null){
            pk.rotas = r.rotas;
        }else{
            if(rotas==null)rotas = new ArrayList<>();
            rotas.add(r);
        }
    }
}
