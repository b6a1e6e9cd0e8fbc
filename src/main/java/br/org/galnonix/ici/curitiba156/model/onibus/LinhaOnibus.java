/*
 * Bus lines stored in the local SQLite table LINHA_ONIBUS, with static helpers to read, filter,
 * bulk-save and mark them as favorites, plus per-instance lookups from categoria to colors and
 * drawables. Reads build a SELECT from getSqlStatement and map each row back through
 * getSqlStatementResult, so both must list the same columns in the same order. Writes go through
 * insertList, which wraps every insert in one transaction; insert falls back to update when a row
 * with the same id already exists. The search columns nome_busca and categoria_busca are derived
 * on each write, and the text filter matches against nome_busca.
 */
package br.org.galnonix.ici.curitiba156.model.onibus;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import br.org.galnonix.ici.curitiba156.R;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;
import br.org.galnonix.ici.icilibrary.model.database.IntegerIt;

import java.util.ArrayList;
import java.util.List;

public class LinhaOnibus {

	public static final String TABLE = "LINHA_ONIBUS";
	public static final String PREFIX = "LO";
	/**
	 * Qualifies column names in WHERE clauses, matching the alias LO that the FROM clause gives
	 * the table.
	 */
	public static final String PREFIX_DOT = PREFIX + ".";
	
	/**
	 * Rows written by insert never set favorita, so the DEFAULT 0 makes them start unmarked.
	 * Columns declared NOT NULL, such as somenteCartao, make insertOrThrow fail when the value is
	 * null.
	 */
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
			FIELDS.ID.NAME + " " + FIELDS.ID.TYPE + " CONSTRAINT PK_LINHA_ONIBUS_ID PRIMARY KEY, " +
			FIELDS.NOME.NAME + " " + FIELDS.NOME.TYPE + " NOT NULL, " +
			FIELDS.SOMENTE_CARTAO.NAME + " " + FIELDS.SOMENTE_CARTAO.TYPE + " NOT NULL, " +
			FIELDS.CATEGORIA.NAME + " " + FIELDS.CATEGORIA.TYPE + " NOT NULL, " +
			FIELDS.COR.NAME + " " + FIELDS.COR.TYPE + " NULL, " +
			FIELDS.TARIFA.NAME + " " + FIELDS.TARIFA.TYPE + " NULL, " +
			FIELDS.NOME_BUSCA.NAME + " " + FIELDS.NOME_BUSCA.TYPE + " NOT NULL, " +
			FIELDS.CATEGORIA_BUSCA.NAME + " " + FIELDS.CATEGORIA_BUSCA.TYPE + " NOT NULL, " +
			FIELDS.FAVORITA.NAME + " " + FIELDS.FAVORITA.TYPE + " DEFAULT 0 NOT NULL" +
		" )";

	/**
	 * Column names and SQL types shared by CREATE, the SELECT and WHERE builders and the
	 * ContentValues keys, so all of them refer to the same columns.
	 */
	public interface FIELDS
	{
		public interface ID
		{
			public static final String NAME = "id";
			public static final String TYPE = "TEXT";
		}
		
		public interface NOME
		{
			public static final String NAME = "nome";
			public static final String TYPE = "TEXT";
		}
		
		public interface SOMENTE_CARTAO
		{
			public static final String NAME = "somenteCartao";
			public static final String TYPE = "TEXT";
		}
		
		public interface CATEGORIA
		{
			public static final String NAME = "categoria";
			public static final String TYPE = "TEXT";
		}
		
		public interface COR
		{
			public static final String NAME = "cor";
			public static final String TYPE = "TEXT";
		}
		
		public interface TARIFA
		{
			public static final String NAME = "tarifa";
			public static final String TYPE = "TEXT";
		}
		
		public interface NOME_BUSCA
		{
			public static final String NAME = "nome_busca";
			public static final String TYPE = "TEXT";
		}
		
		public interface CATEGORIA_BUSCA
		{
			public static final String NAME = "categoria_busca";
			public static final String TYPE = "TEXT";
		}
		
		public interface FAVORITA
		{
			public static final String NAME = "favorita";
			public static final String TYPE = "INTEGER";
		}
	}

	/**
	 * Only id, nome, somenteCartao, categoria, cor, tarifa and favorita are saved and loaded by
	 * this class; its database methods never touch the remaining fields.
	 */
	public String id;
	public String nome;
	public String itinerario;
	public String categoria;
	public String tarifa;
	public String cor;
	public String somenteCartao;
	public String sentido;
	public int sequencia;
	public boolean adaptado;
	public boolean favorita;

	@Override
	public String toString() {
		return nome;
	}
	
	/**
	 * Looks up one line by exact id. sqlEscapeString wraps the id in single quotes and doubles any
	 * inner quote, so the value cannot end the literal early. Any failure, including a database
	 * error, is swallowed and returned as null, the same result as an unknown id.
	 */
	public static LinhaOnibus getLinhaById(String linhaId) {
		try {
			return getLinhaOnibusByClause(PREFIX_DOT + FIELDS.ID.NAME + " = " + DatabaseUtils.sqlEscapeString(linhaId));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns only the first matching row, or null when the cursor is null or empty. The cursor is
	 * closed in finally on both success and failure, and errors are printed and then rethrown.
	 */
	private static LinhaOnibus getLinhaOnibusByClause(String clause) throws Exception {
		SQLiteCursor sqLiteCursor = null;
		LinhaOnibus mLinhaOnibus = null;
		try {			
			final StringBuilder sqlStatement = new StringBuilder();

			sqlStatement.append("SELECT ").append(getSqlStatement(PREFIX));
			sqlStatement.append(" FROM " + TABLE + " " + PREFIX);

			// When the clause does not pass Util.temValor, no WHERE is added and the first row of
			// the whole table comes back.
			if (Util.temValor(clause)) {
				sqlStatement.append(" WHERE " + clause);
			}

			final SQLiteDatabase database = DataBaseICI
					.getReadDatabase();
			
			sqLiteCursor = (SQLiteCursor) (DataBaseICI.execRead(
					sqlStatement.toString(), database));
			if (sqLiteCursor != null) {
				if (sqLiteCursor.moveToNext()) {
					mLinhaOnibus = getSqlStatementResult(new IntegerIt(0), sqLiteCursor);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (sqLiteCursor != null) {
				sqLiteCursor.close();
			}
		}
		return mLinhaOnibus;
	}
	
	/**
	 * Builds a WHERE clause from two optional parts and returns the matching lines ordered by id,
	 * then nome_busca. Example: isFavoritas true and filter "ab" give "favorita = 1  AND  (id LIKE
	 * '%AB%' OR nome_busca LIKE '%AB%' OR cor LIKE '%AB%' OR tarifa LIKE '%AB%' )". With neither
	 * part, the clause is empty and every line is returned.
	 */
	public static List<LinhaOnibus> getListLinhaByFiltro(String filter, boolean isFavoritas) throws Exception {
		StringBuilder sql = new StringBuilder();
		
		if (isFavoritas) {
			sql.append(FIELDS.FAVORITA.NAME + " = 1 ");
		}
		
		// The filter gets the same removeAccents and upper-case treatment that insert and update
		// apply to nome_busca, so typed text is compared in the same normalized form that is
		// stored there.
		if (Util.temValor(filter)) {
			// Quotes are doubled so the text can be embedded in the SQL literal
			String filter_ = Util.removeAccents(filter).toUpperCase().replace("'", "''");
			
			// AND is added only when the favorites condition is already present, so a filter on
			// its own does not start with a dangling AND.
			if (Util.temValor(sql.toString())) {
				sql.append(" AND ");
			}

			sql.append(" (");
			sql.append(FIELDS.ID.NAME).append(" LIKE ").append("'%" + filter_ + "%'");
			sql.append(" OR ");
			sql.append(FIELDS.NOME_BUSCA.NAME).append(" LIKE ").append("'%" + filter_ + "%'");
			sql.append(" OR ");
			sql.append(FIELDS.COR.NAME).append(" LIKE ").append("'%" + filter_ + "%'");
			sql.append(" OR ");
			sql.append(FIELDS.TARIFA.NAME).append(" LIKE ").append("'%" + filter_ + "%'");
			sql.append(" )");		
		}
		
		// id is a TEXT column, so the ordering is textual: "100" sorts before "20".
		return getListLinhaOnibusByClause(sql.toString(), FIELDS.ID.NAME + ", " + FIELDS.NOME_BUSCA.NAME);
	}
	
	/**
	 * Same query shape as getLinhaOnibusByClause, but every row is collected into a new list. A
	 * null cursor or an empty result yields an empty list rather than null.
	 */
	private static List<LinhaOnibus> getListLinhaOnibusByClause(String clause, String order) throws Exception {
		List<LinhaOnibus> newArray = new ArrayList<LinhaOnibus>();
		SQLiteCursor sqLiteCursor = null;
		try {			
			final StringBuilder sqlStatement = new StringBuilder();

			sqlStatement.append("SELECT ").append(getSqlStatement(PREFIX));
			sqlStatement.append(" FROM " + TABLE + " " + PREFIX);

			if (Util.temValor(clause)) {
				sqlStatement.append(" WHERE " + clause);
			}
			
			// order is appended as raw SQL after ORDER BY, with no escaping.
			if (Util.temValor(order)) {
				sqlStatement.append(" ORDER BY ").append(order);
			}
			
			final SQLiteDatabase database = DataBaseICI
					.getReadDatabase();
			
			sqLiteCursor = (SQLiteCursor) (DataBaseICI.execRead(
					sqlStatement.toString(), database));
			if (sqLiteCursor != null) {
				while (sqLiteCursor.moveToNext()) {
					newArray.add(getSqlStatementResult(new IntegerIt(0), sqLiteCursor));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (sqLiteCursor != null) {
				sqLiteCursor.close();
			}
		}
		return newArray;
	}

	/**
	 * Returns the comma-separated select list. With alias "LO", each column reads " LO.id"; with
	 * an empty alias, it reads " id". nome_busca and categoria_busca are not selected, so the rows
	 * carry seven columns.
	 */
	private static String getSqlStatement(String TableAlias) {
		String prefix = (Util.temValor(TableAlias)) ? " " + TableAlias + "."
				: " ";

		StringBuilder sqlBuilder = new StringBuilder();
		
		sqlBuilder.append(prefix).append(FIELDS.ID.NAME);
		sqlBuilder.append(", ").append(prefix).append(FIELDS.NOME.NAME);
		sqlBuilder.append(", ").append(prefix).append(FIELDS.SOMENTE_CARTAO.NAME);
		sqlBuilder.append(", ").append(prefix).append(FIELDS.CATEGORIA.NAME);
		sqlBuilder.append(", ").append(prefix).append(FIELDS.COR.NAME);
		sqlBuilder.append(", ").append(prefix).append(FIELDS.TARIFA.NAME);
		sqlBuilder.append(", ").append(prefix).append(FIELDS.FAVORITA.NAME);
		
		return sqlBuilder.toString();
	}

	/**
	 * Reads the seven columns through an IntegerIt that both callers create at 0, in exactly the
	 * order getSqlStatement lists them. Adding or reordering a column in one place needs the same
	 * change in the other, or fields receive the wrong values.
	 */
	private static LinhaOnibus getSqlStatementResult(IntegerIt i, Cursor cursor) {
		LinhaOnibus mLinhaOnibus = new LinhaOnibus();
		mLinhaOnibus.id = cursor.getString(i.add());
		mLinhaOnibus.nome = cursor.getString(i.add());
		mLinhaOnibus.somenteCartao = cursor.getString(i.add());
		mLinhaOnibus.categoria = cursor.getString(i.add());
		mLinhaOnibus.cor = cursor.getString(i.add());
		mLinhaOnibus.tarifa = cursor.getString(i.add());
		// favorita is true only for a stored 1; 0 or any other number gives false.
		mLinhaOnibus.favorita = cursor.getInt(i.add()) == 1;

		return mLinhaOnibus;
	}



	/**
	 * Upsert for one line inside the caller's transaction. It first looks the id up and, when a
	 * row already exists, delegates to update instead of inserting.
	 */
	private static LinhaOnibus insert(LinhaOnibus linhaOnibus, SQLiteDatabase database) throws Exception {
		// id and categoria are checked, but nome is dereferenced below too, so a null
		// there throws NullPointerException instead.
		if (linhaOnibus == null || linhaOnibus.id == null || linhaOnibus.categoria == null) {
			throw new Exception ("Não é permitido valores null");
		}
		
		LinhaOnibus _linha = getLinhaOnibusByClause(PREFIX_DOT + FIELDS.ID.NAME + " = " + DatabaseUtils.sqlEscapeString(linhaOnibus.id));
		if (_linha == null) {
			try {
				ContentValues values = new ContentValues();
				values.put(FIELDS.ID.NAME, linhaOnibus.id);
				values.put(FIELDS.NOME.NAME, linhaOnibus.nome);
				values.put(FIELDS.SOMENTE_CARTAO.NAME, linhaOnibus.somenteCartao);
				values.put(FIELDS.CATEGORIA.NAME, linhaOnibus.categoria);
				// cor is stored upper-cased, and a null cor stays null, which the column allows.
				values.put(FIELDS.COR.NAME, linhaOnibus.cor == null ? null : linhaOnibus.cor.toUpperCase());
				values.put(FIELDS.TARIFA.NAME, linhaOnibus.tarifa);
				// The search copies are recomputed from nome and categoria on every insert and
				// update.
				values.put(FIELDS.NOME_BUSCA.NAME, Util.removeAccents(linhaOnibus.nome.toUpperCase()));
				values.put(FIELDS.CATEGORIA_BUSCA.NAME, Util.removeAccents(linhaOnibus.categoria.toUpperCase()));
				// insertOrThrow raises an SQLException rather than returning -1, so a constraint
				// failure aborts the whole insertList batch.
				database.insertOrThrow(TABLE, null, values);
				return linhaOnibus;
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} else {
			return update(linhaOnibus, database);
		}
	}
	
	/**
	 * Saves every line in one transaction, so the rows are either committed together or not at
	 * all. If any insert throws, endTransaction runs without setTransactionSuccessful, the batch
	 * is rolled back, and the exception is printed and rethrown.
	 */
	public static void insertList(List<LinhaOnibus> linhas) throws Exception {
		SQLiteDatabase database = null;
		try {
			database = DataBaseICI.getWriteDatabase();
			
			database.beginTransaction();
			// A null element fails insert's null check and a null list throws NullPointerException
			// here; both take the rollback path.
			for (Object object : linhas) {
				insert((LinhaOnibus) object, database);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
			if (database != null) {
				database.endTransaction();
			}
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Persists only the favorita flag for linhaOnibus.id through a bound ? parameter, then copies
	 * the flag onto the passed object and returns that same object. The affected-row count is not
	 * checked, so the in-memory flag changes even when no row has that id.
	 */
	public static LinhaOnibus setFavorita(LinhaOnibus linhaOnibus, boolean favorita) {
		try {
			final SQLiteDatabase database = DataBaseICI.getWriteDatabase();
			
			final ContentValues values = new ContentValues();
			values.put(FIELDS.FAVORITA.NAME, favorita ? 1 : 0);
		
			database.update(TABLE, values, FIELDS.ID.NAME + " = ?", new String[] { linhaOnibus.id });
			
			linhaOnibus.favorita = favorita;
			
			return linhaOnibus;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Rewrites every stored column except id and favorita, so saving a line again through
	 * insertList keeps its favorita value. A null nome throws NullPointerException when nome_busca
	 * is built.
	 */
	private static LinhaOnibus update(LinhaOnibus linhaOnibus, SQLiteDatabase database) throws Exception {
		if (linhaOnibus == null || linhaOnibus.id == null || linhaOnibus.categoria == null) {
			throw new Exception ("Não é permitido valores null");
		}
		
		try {
			ContentValues values = new ContentValues();
			values.put(FIELDS.NOME.NAME, linhaOnibus.nome);
			values.put(FIELDS.SOMENTE_CARTAO.NAME, linhaOnibus.somenteCartao);
			values.put(FIELDS.CATEGORIA.NAME, linhaOnibus.categoria);
			// A null cor is stored as null, as insert does.
			values.put(FIELDS.COR.NAME, linhaOnibus.cor);
			values.put(FIELDS.TARIFA.NAME, linhaOnibus.tarifa);
			values.put(FIELDS.NOME_BUSCA.NAME, Util.removeAccents(linhaOnibus.nome.toUpperCase()));
			values.put(FIELDS.CATEGORIA_BUSCA.NAME, Util.removeAccents(linhaOnibus.categoria.toUpperCase()));
			
			// The updated-row count is ignored; the argument is returned either way.
			database.update(TABLE, values, FIELDS.ID.NAME + " = ?", new String[] { linhaOnibus.id });
		
			return linhaOnibus;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Background color for this line's categoria, resolved through Util.getColor. Matching uses
	 * the upper-cased categoria, so "Ligeirão" matches "LIGEIRÃO". TRONCAL, CONVENCIONAL and
	 * unknown categories all get sac_amarela_linha_item, and a null categoria throws
	 * NullPointerException.
	 */
	public int getCorLinha() {
		switch (categoria.toUpperCase()) {
		case "CIRCULAR CENTRO":
			return Util.getColor(R.color.sac_prata_linha_item);
		case "ALIMENTADOR":
			return Util.getColor(R.color.sac_laranja_linha_item);
		case "EXPRESSO":
			return Util.getColor(R.color.sac_vermelha_linha_item);
		case "MADRUGUEIRO":
			return Util.getColor(R.color.sac_madrugueiro_linha_item);
		case "INTERBAIRROS":
			return Util.getColor(R.color.sac_verde_linha_item);
		case "TRONCAL":
			return Util.getColor(R.color.sac_amarela_linha_item);
		case "CONVENCIONAL":
			return Util.getColor(R.color.sac_amarela_linha_item);
		case "JARDINEIRA":
			return Util.getColor(R.color.sac_turismo_linha_item);
		case "LINHA DIRETA":
			return Util.getColor(R.color.sac_linha_direta_item);
		case "LIGEIRÃO":
			return Util.getColor(R.color.sac_azul_linha_item);
		default:
			return Util.getColor(R.color.sac_amarela_linha_item);
		}
	}

	/**
	 * Text color for this line's categoria, falling back to sac_text_cinza for unlisted values.
	 * getCorTexto(String) maps some of the same categories, such as MADRUGUEIRO and TRONCAL, to
	 * different colors.
	 */
	public int getCorTexto() {
		switch (categoria.toUpperCase()) {
			case "CIRCULAR CENTRO":
				return Util.getColor(R.color.sac_text_cinza);
			case "ALIMENTADOR":
				return Util.getColor(R.color.sac_black);
			case "EXPRESSO":
				return Util.getColor(R.color.sac_white);
			case "MADRUGUEIRO":
				return Util.getColor(R.color.sac_text_cinza);
			case "INTERBAIRROS":
				return Util.getColor(R.color.sac_white);
			case "TRONCAL":
				return Util.getColor(R.color.sac_text_cinza);
			case "CONVENCIONAL":
				return Util.getColor(R.color.sac_text_cinza);
			case "JARDINEIRA":
				return Util.getColor(R.color.sac_text_cinza);
			case "LINHA DIRETA":
				return Util.getColor(R.color.sac_white);
			case "LIGEIRÃO":
				return Util.getColor(R.color.sac_white);
			default:
				return Util.getColor(R.color.sac_text_cinza);
		}
	}

	/**
	 * True for the CIRCULAR CENTRO and JARDINEIRA categories, or when nome, after removeAccents
	 * and upper-casing, contains HOSPITAIS or HORARIO. Example: categoria "Troncal" with nome
	 * "Circular Hospitais" returns true at the HOSPITAIS check. nome is read only after both
	 * category tests fail.
	 */
	public boolean isCircular() {
		if (categoria.toUpperCase().equals("CIRCULAR CENTRO")) {
			return true;
		} else if (categoria.toUpperCase().equals("JARDINEIRA")) {
			return true;
		} else {
			if (Util.removeAccents(nome).toUpperCase().indexOf("HOSPITAIS") != -1) {
				return true;
			}
		}
		if (Util.removeAccents(nome).toUpperCase().indexOf("HORARIO") != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Icon drawable for the categoria. TRONCAL and CONVENCIONAL have no case of their own and get
	 * the default icn_onibus_amarela.
	 */
	public int getIconeLinha() {
		switch (categoria.toUpperCase()) {
			case "CIRCULAR CENTRO":
				return R.drawable.icn_onibus_branca;
			case "MADRUGUEIRO":
				return R.drawable.icn_onibus_madrugueiro;
			case "ALIMENTADOR":
				return R.drawable.icn_onibus_laranja;
			case "INTERBAIRROS":
				return R.drawable.icn_onibus_verde;
			case "LINHA DIRETA":
				return R.drawable.icn_onibus_prata;
			case "LIGEIRÃO":
				return R.drawable.icn_onibus_azul;
			case "EXPRESSO":
				return R.drawable.icn_onibus_vermelha;
			case "JARDINEIRA":
				return R.drawable.icn_onibus_turismo;
			default:
				return R.drawable.icn_onibus_amarela;
		}
	}

	/**
	 * Returns the R.color id itself rather than a resolved color. CONVENCIONAL and unknown
	 * categories use the default sac_amarela_linha_item.
	 */
	public int getResourceCorLinha() {
		switch (categoria.toUpperCase()) {
			case "CIRCULAR CENTRO":
				return R.color.sac_prata_linha_item;
			case "ALIMENTADOR":
				return R.color.sac_laranja_linha_item;
			case "EXPRESSO":
				return R.color.sac_vermelha_linha_item;
			case "MADRUGUEIRO":
				return R.color.sac_madrugueiro_linha_item;
			case "INTERBAIRROS":
				return R.color.sac_verde_linha_item;
			case "TRONCAL":
				return R.color.sac_amarela_linha_item;
			case "JARDINEIRA":
				return R.color.sac_turismo_linha_item;
			case "LINHA DIRETA":
				return R.color.sac_prata_linha_item;
			case "LIGEIRÃO":
				return R.color.sac_azul_linha_item;
			default:
				return R.color.sac_amarela_linha_item;
		}
	}

	/**
	 * Uses no instance state and matches "INICIO" or "FIM" exactly and case-sensitively. Anything
	 * else returns 0, and a null type throws NullPointerException, as any Java string switch does.
	 */
	public int getResourcePinInicioFim(String type){
		switch (type) {
			case "INICIO":
				return R.drawable.icn_localizacao_usuario;
			case "FIM":
				return R.drawable.icn_pin_caixa_busca;
			default:
				return 0;
		}
	}

	/**
	 * Same lookup as getCorLinha(), but it reads the categoria passed in rather than the field, so
	 * it works for a category other than this line's.
	 */
	public int getCorLinha(String categoria) {
		switch (categoria.toUpperCase()) {
		case "MADRUGUEIRO":
			return Util.getColor(R.color.sac_madrugueiro_linha_item);
		case "ALIMENTADOR":
			return Util.getColor(R.color.sac_laranja_linha_item);
		case "EXPRESSO":
			return Util.getColor(R.color.sac_vermelha_linha_item);
		case "CONVENCIONAL":
			return Util.getColor(R.color.sac_amarela_linha_item);
		case "TRONCAL":
			return Util.getColor(R.color.sac_amarela_linha_item);
		case "INTERBAIRROS":
			return Util.getColor(R.color.sac_verde_linha_item);
		case "JARDINEIRA":
			return Util.getColor(R.color.sac_turismo_linha_item);
		case "CIRCULAR CENTRO":
			return Util.getColor(R.color.sac_prata_linha_item);
		case "LINHA DIRETA":
			return Util.getColor(R.color.sac_prata_linha_item);
		case "LIGEIRÃO":
			return Util.getColor(R.color.sac_azul_linha_item);
		default:
			return Util.getColor(R.color.sac_amarela_linha_item);
		}
	}

	/**
	 * Text color for the given categoria; unlisted categories get sac_black.
	 */
	public int getCorTexto(String categoria) {
		switch (categoria.toUpperCase()) {
			case "MADRUGUEIRO":
				return Util.getColor(R.color.sac_white);
			case "ALIMENTADOR":
				return Util.getColor(R.color.sac_black);
			case "EXPRESSO":
				return Util.getColor(R.color.sac_white);
			case "CONVENCIONAL":
				return Util.getColor(R.color.sac_black);
			case "TRONCAL":
				return Util.getColor(R.color.sac_black);
			case "INTERBAIRROS":
				return Util.getColor(R.color.sac_white);
			case "JARDINEIRA":
				return Util.getColor(R.color.sac_black);
			case "CIRCULAR CENTRO":
				return Util.getColor(R.color.sac_white);
			case "LINHA DIRETA":
				return Util.getColor(R.color.sac_white);
			case "LIGEIRÃO":
				return Util.getColor(R.color.sac_white);
			default:
				return Util.getColor(R.color.sac_black);
		}
	}
}
