/*
 * Subject records kept in the local SQLite table ASSUNTO, whose subdivisions are written and
 * cleared through the Subdivisao model. A full sync through insert(List) marks every row disabled,
 * inserts or updates each given subject, then deletes rows still disabled, all in one transaction.
 * Updates set Enabled back to 1, and new rows get it from the column default. Single-row writes
 * use a database passed in, or else open and own their own transaction. Reads build SELECT
 * statements from getSqlStatement and map each row with getSqlStatementResult.
 */
package br.org.galnonix.ici.curitiba156.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import br.org.galnonix.ici.curitiba156.controller.util.Util156;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;
import br.org.galnonix.ici.icilibrary.model.database.IntegerIt;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Assunto {

	/**
	 * Filled by callers before writing; rows read back get an empty list, not their stored
	 * subdivisions.
	 */
	public List<Subdivisao> Subdivisao = null;
	public int CodigoAssunto;
    public String NomeAssunto;
    
    

	/**
	 * A null or empty list disables and then deletes every row, emptying the table. On failure the
	 * transaction ends without being marked successful, so SQLite rolls it back and the exception
	 * is rethrown.
	 */
	public static void insert(List<Assunto> assuntos) throws Exception {
		SQLiteDatabase writeDB = null;
    	try {
	    	writeDB = DataBaseICI.getWriteDatabase();
	    	writeDB.beginTransaction();
	    	clear(writeDB, false);
	
	    	if (assuntos != null) {
		    	for (int i = 0; i < assuntos.size(); i++) {
		    		insert(assuntos.get(i), writeDB);
		    	}
	    	}
	    	
	    	// Must run after all inserts, since only rows they did not re-enable are still at
	    	// Enabled = 0.
	    	clear(writeDB, true);
	    	
	    	writeDB.setTransactionSuccessful();
	    	writeDB.endTransaction();
    	} catch(Exception e) {
			if(writeDB != null) {
				writeDB.endTransaction();
			}
			e.printStackTrace();
			throw e;
		}
	}
		
	/**
	 * Needs a positive code and a name. Subdivisions are written before the row, and zero updated
	 * rows throws, which rolls everything back only when this method opened the transaction.
	 * NomeOrdenacao stores the name with accents removed.
	 */
	public static Assunto update(Assunto assunto, SQLiteDatabase writeDB) throws Exception {
		if(assunto == null || assunto.CodigoAssunto <= 0 || !Util.temValor(assunto.NomeAssunto)) {
			throw new Exception("Não é permitido valores null");
		}
		
		ContentValues cv = new ContentValues();
		cv.put(FIELDS.NOME.NAME, assunto.NomeAssunto);
		cv.put(FIELDS.NOME_ORDENACAO.NAME, Util.removeAccents(assunto.NomeAssunto));
		cv.put(FIELDS.ENABLED.NAME, 1);
		
		boolean release = false;
		try {
			if(writeDB == null) {
				release = true;
				writeDB = DataBaseICI.getWriteDatabase();
		    	writeDB.beginTransaction();
			}

			br.org.galnonix.ici.curitiba156.model.Subdivisao.insert(assunto, writeDB);
				
			if(writeDB.update(TABLE, cv, FIELDS.CODIGO.NAME+" = "+assunto.CodigoAssunto, null) == 0){
				throw new Exception("Usuário não encontrado.");
			}
			
			if(release) {
				writeDB.setTransactionSuccessful();
				writeDB.endTransaction();
				writeDB = null;
			}
			return assunto;
		} catch(Exception e) {
			if(release && writeDB != null) {
				writeDB.endTransaction();
				writeDB = null;
			}
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * The existence check reads by code before any write database is opened. A new code inserts
	 * the row and then its subdivisions, while an existing one is passed to update, which also
	 * sets Enabled back to 1.
	 */
	public static Assunto insert(Assunto assunto, SQLiteDatabase writeDB) throws Exception {
		if (assunto == null || assunto.CodigoAssunto <= 0 || !Util.temValor(assunto.NomeAssunto)) {
			throw new Exception("Não é permitido valores null");
		}
		
		if(getAssuntoByClause(PREFIX_DOT+FIELDS.CODIGO.NAME+" = "+assunto.CodigoAssunto) == null) {
			boolean release = false;
			try {
				if(writeDB == null) {
					release = true;
					writeDB = DataBaseICI.getWriteDatabase();
			    	writeDB.beginTransaction();
				}
				
				ContentValues cv = new ContentValues();
		    	cv.put(FIELDS.CODIGO.NAME, assunto.CodigoAssunto);
		    	cv.put(FIELDS.NOME.NAME, assunto.NomeAssunto);
		    	cv.put(FIELDS.NOME_ORDENACAO.NAME, Util.removeAccents(assunto.NomeAssunto));
		    	
				// insertOrThrow raises on a constraint failure such as a duplicate CodigoAssunto;
				// the catch ends an owned transaction and rethrows.
				writeDB.insertOrThrow(TABLE, null, cv);
				
				br.org.galnonix.ici.curitiba156.model.Subdivisao.insert(assunto, writeDB);
				
				if(release) {
					writeDB.setTransactionSuccessful();
					writeDB.endTransaction();
					writeDB = null;
				}
				return assunto;
			} catch(Exception e) {
				if(release && writeDB != null) {
					writeDB.endTransaction();
					writeDB = null;
				}
				e.printStackTrace();
				throw e;
			}
		} else {
			// já existe: apenas atualiza
			update(assunto, writeDB);
			return assunto;
		}
	}
	
	/**
	 * With excluir false, every row gets Enabled = 0; with true, rows still at 0 are deleted.
	 * Subdivisao is cleared first with the same flag.
	 */
	private static void clear(SQLiteDatabase writeDB, boolean excluir) throws Exception {
		boolean release = false;
		
		try {
			if(writeDB == null) {
				release = true;
				writeDB = DataBaseICI.getWriteDatabase();
		    	writeDB.beginTransaction();
			}
			

			br.org.galnonix.ici.curitiba156.model.Subdivisao.clear(writeDB, excluir);
			
			if(excluir) {
	    		writeDB.delete(TABLE, FIELDS.ENABLED.NAME+" = 0", null);
			} else {
				ContentValues cv = new ContentValues();
		        cv.put(FIELDS.ENABLED.NAME, 0);
		        writeDB.update(TABLE, cv, null, null);
			}
			
			if(release) {
				writeDB.setTransactionSuccessful();
				writeDB.endTransaction();
				writeDB = null;
			}
		} catch(Exception e) {
			if(release && writeDB != null) {
				writeDB.endTransaction();
				writeDB = null;
			}
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Both clauses are raw SQL appended as given and must use the ASS alias; null or empty clauses
	 * are left out. Example: (null, "ASS.NomeOrdenacao") builds "SELECT  ASS.CodigoAssunto,
	 * ASS.NomeAssunto FROM ASSUNTO ASS ORDER BY ASS.NomeOrdenacao".
	 */
	public static List<Assunto> getAssuntoListByClause(String whereClause, String orderByClause) throws Exception {
		List<Assunto> assuntoList = new ArrayList<Assunto>();
    	
		SQLiteCursor cursor = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ").append(getSqlStatement(PREFIX));
	    	sb.append(" FROM ").append(TABLE).append(" ").append(PREFIX);
	    	if(Util.temValor(whereClause)) {
	    		sb.append(" WHERE ").append(whereClause);
	    	}
	    	if(Util.temValor(orderByClause)) {
	    		sb.append(" ORDER BY ").append(orderByClause);
	    	}
	    	

	        SQLiteDatabase readDB = DataBaseICI.getReadDatabase();

	    	cursor = (SQLiteCursor) DataBaseICI.execRead(sb.toString(), readDB );
	    	
	    		if(cursor != null) {
		    	while(cursor.moveToNext()) {
		    		assuntoList.add(getSqlStatementResult(new IntegerIt(0), cursor));
		    	}
	    		}
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		
		return assuntoList;
	}
	
	/**
	 * Only the first matching row is mapped; no match returns null. whereClause is always
	 * appended, so it must not be empty.
	 */
	public static Assunto getAssuntoByClause(String whereClause) throws Exception {
		
    	Assunto assuntoList = null;
		SQLiteCursor cursor = null;
		
		try {
			String tableName = getSqlStatement(PREFIX);
            SQLiteDatabase readDB = DataBaseICI.getReadDatabase();
            cursor = (SQLiteCursor) DataBaseICI.execRead("SELECT "+tableName+" FROM "+TABLE+" "+PREFIX+" WHERE "+whereClause, readDB);

	    	if(cursor != null && cursor.moveToNext()) {
	    		assuntoList = getSqlStatementResult(new IntegerIt(0), cursor);
	    	}
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		
		return assuntoList;
	}
	
	
	/**
	 * Builds "pin_" plus the name with diacritics stripped, spaces turned into underscores and
	 * everything lower-cased, falling back to pin_outros. Example: "Árvore Caída" gives
	 * pin_arvore_caida. Two longer paving names share the pin_pavimentacao_alternativa drawable.
	 */
	protected static int getPin(String nome) {
		StringBuilder sb = new StringBuilder();
		sb.append("pin_");
		nome = Normalizer.normalize(nome, Normalizer.Form.NFKD);
		Pattern pattern = Pattern.compile("[\\p{InCombiningDiacriticalMarks}]");
		nome = pattern.matcher(nome).replaceAll("");
		char arr[] =nome.toCharArray();
		
		for(int c=0;c<arr.length;c++) {
			if(arr[c] != 6) {
				sb.append(arr[c]);
			}
		}
		
		String str = sb.toString().replace(" ","_");
		
		str = str.toLowerCase();
		
		if (str.equals("pavimentacao_alternativa_-_antipo_verde")) {
			str = "pavimentacao_alternativa";
		} else if (str.equals("pavimentacao_alternativa_-_antipo")) {
			str = "pavimentacao_alternativa";
		}
		
		int id = Constants.activity.getResources().getIdentifier(str , "drawable", Constants.activity.getPackageName());
		
		if(!(id > 0)) {
			id = Constants.activity.getResources().getIdentifier("pin_outros", "drawable", Constants.activity.getPackageName());
		}
		
		return id;
	}
	
	public int getIconeAssunto(boolean seleted) {
		// The numeric code is passed as the subject, so code 12 tries icone_12, then icone_12
		// again as its only word, then icone_outro.
		return Util156.getIcone(String.valueOf(CodigoAssunto), seleted);
	}
	
	/**
	 * Column order here must match the read order in getSqlStatementResult; a null or empty alias
	 * leaves column names unqualified.
	 */
	public static String getSqlStatement(String tableName) {
		boolean tem = Util.temValor(tableName);
		if(tem) { tableName = " " + tableName + "."; } else { tableName = " "; }
		
		return tableName +FIELDS.CODIGO.NAME +", "+tableName +FIELDS.NOME.NAME  ;
	}
	
	public static Assunto getSqlStatementResult(IntegerIt index, Cursor cursor) {
		Assunto model = new Assunto();
		// Subdivisions are not loaded here; the list starts empty so callers can add to it.
		model.Subdivisao = new ArrayList<>();
		model.CodigoAssunto = cursor.getInt(index.add());
		model.NomeAssunto = cursor.getString(index.add());
		return model;
	}
	
	public interface FIELDS {
		interface CODIGO {
			String NAME = "CodigoAssunto";
			String TYPE = "INTEGER";
		}
		interface NOME {
			String NAME = "NomeAssunto";
			String TYPE = "TEXT";
		}
		interface NOME_ORDENACAO {
			String NAME = "NomeOrdenacao";
			String TYPE = "TEXT";
		}
		interface ENABLED {// é apagado no final do processamento se a opeção excluir = true
			String NAME = "Enabled";
			String TYPE = "INTEGER";
		}
	}
	
	public static final String PREFIX = "ASS";
	public static final String PREFIX_DOT = PREFIX+".";
	
	public static final String TABLE = "ASSUNTO";
    /**
     * Enabled defaults to 1, so inserts that omit it create rows that survive the next
     * clear(true).
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS "+TABLE+"("+FIELDS.CODIGO.NAME+" "+FIELDS.CODIGO.TYPE+" CONSTRAINT PK_ASSUNTO_ID PRIMARY KEY, "+FIELDS.NOME.NAME+" "+FIELDS.NOME.TYPE+" NOT NULL, "+FIELDS.NOME_ORDENACAO.NAME+" "+FIELDS.NOME_ORDENACAO.TYPE+" NOT NULL, "+FIELDS.ENABLED.NAME+" "+FIELDS.ENABLED.TYPE+" DEFAULT 1 NOT NULL )";

    @Override
    public boolean equals(Object obj) {
    	if(obj != null && 
    	   obj instanceof Assunto &&
    	   ((Assunto) obj).CodigoAssunto == CodigoAssunto) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    @Override
    public String toString() {
    	return NomeAssunto;
    }
}
