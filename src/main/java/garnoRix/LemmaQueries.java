/*
 * Looks up and creates lemmas and word forms in SQL tables whose names LemmaSource supplies. Each
 * method builds a query string, runs it with querySQL on the stored DatabaseFunc and reads rows
 * while next() returns true, quoting text values only after DatabaseFunc.code. Lemma rows become
 * Lemma objects from key, name and the label column, and word-form rows become WF objects from
 * key, lemma key and name. lemmatize and getLemmsByWFNames build on getLemmsByWFName, and
 * createLemma calls createWF so that each new lemma gets a word form of the same name.
 */
package garnoRix;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import dbPackage.DatabaseFunc;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ralraDex.Lemma;
import ralraDex.WF;
import ralraDex.Wordform_Interface;

public class LemmaQueries {

	/**
	 * Maps a source to its lemma table, its word-form table and the word-form column holding the
	 * lemma key; NORM is the only constant, so each default branch throwing
	 * IllegalArgumentException is reached only if a constant is added without a mapping.
	 */
	public static enum LemmaSource {
		NORM;
		public String lemmaTable()
		{
			String result = null;
			switch(this){
			case NORM:
				result = "norm_lemms";
				break;
			default:
				throw new IllegalArgumentException("LemmaSource not supported");
			}

			return result;
		}

		public String wfTable()
		{
			String result = null;
			switch(this){
			case NORM:
				result = "norm_wf";
				break;
			default:
				throw new IllegalArgumentException("LemmaSource not supported");
			}

			return result;
		}

		public String lemmaField()
		{
			String result = null;
			switch(this){
			case NORM:
				result = "lemma";
				break;
			default:
				throw new IllegalArgumentException("LemmaSource not supported");
			}

			return result;
		}

	}


	LemmaSource type;
	DatabaseFunc db;

	//////////////////////////// public /////////////////////////////////
	public HashSet<Lemma> getLemmsByWFName(String wfName)
	{
		HashSet<Lemma> lemms =  Sets.newHashSet();

		// Joins the two tables where the lemma key equals the word form's lemma column and keeps
		// only forms named wfName, so a name shared by forms of several lemmas yields several
		// lemmas.
		String query = "SELECT " + type.lemmaTable() + ".* " +  
				" FROM " + type.lemmaTable() + ", "+ type.wfTable() + 
				" WHERE " + type.lemmaTable() + ".key = " + type.wfTable() + "." + type.lemmaField() + " " +
				"AND "+ type.wfTable() + ".name =" + " '" + DatabaseFunc.code(wfName) + "';";

		db.querySQL(query);
		while(db.next())
		{
			Lemma lemma = new Lemma(db.getKey(), db.getName(), db.getString("label"));
			lemms.add(lemma);
		}
		return lemms;		
	}


	/**
	 * Unions one lookup per name; an empty input set gives an empty result.
	 */
	public HashSet<Lemma> getLemmsByWFNames(Set<String> wfs)
	{
		HashSet<Lemma> result = Sets.newHashSet();
		for(String wf: wfs)
		{
			result.addAll(getLemmsByWFName(wf));
		}
		return result;
	}

	public Set<Wordform_Interface> getWFs(int lemma)
	{
		Set<Wordform_Interface> wfs =  Sets.newHashSet();

		String query = "SELECT * FROM " + type.wfTable() + 
				" WHERE " + type.wfTable() + "." + "lemma = " + String.valueOf(lemma);

		db.querySQL(query);
		while(db.next())
		{
			wfs.add(new WF(db.getKey(), lemma, db.getName()));
		}

		return  wfs;
	}

	public List<Lemma> getLemms(String name)
	{
		List<Lemma> lemms = Lists.newArrayList();

		// Reads NORM's lemma table directly instead of type's; while NORM is the only constant the
		// two agree.
		db.querySQL("SELECT * FROM "+LemmaSource.NORM.lemmaTable()+
				" WHERE name = '" + DatabaseFunc.code(name) + "';");
		while(db.next())
		{
			lemms.add(new Lemma(db.getKey(), db.getName(), db.getString("label")));
		}

		return lemms;
	}

	public int createWF(String name, int lemma)
	{
		// The returning key clause makes the insert yield the generated key as a row for next() to
		// read; no row means IllegalStateException.
		db.querySQL("INSERT INTO " + type.wfTable()+"(name, "+ type.lemmaField() +")"+
				"VALUES('"+DatabaseFunc.code(name)+"',"+String.valueOf(lemma)+") returning key;");
		if(db.next())
		{
			int wf = db.getKey();
			return wf;
		}else
		{
			throw new IllegalStateException("Ошибка при создании леммы " + name + "["+String.valueOf(lemma) +"]");
		}
	}

	public Wordform_Interface createLemma(String name, String label)
	{
		db.querySQL("INSERT INTO " + type.lemmaTable()+"(name, label)"+
				"VALUES('"+DatabaseFunc.code(name)+"', '"+DatabaseFunc.code(String.valueOf(label)) +"') returning key;");
		if(db.next())
		{
			// The new lemma key is read into a local before createWF runs its own query on the
			// same DatabaseFunc; the returned WF carries the new word-form key, this lemma key and
			// the name.
			int lemma = db.getKey();
			Wordform_Interface wf = new WF(createWF(name, lemma), lemma, name);
			return wf;
		}else
		{
			throw new IllegalStateException("Ошибка при создании леммы " + name + "["+String.valueOf(name) +"]");
		}
	}

	public Wordform_Interface getWF(int lemma, String wfName) 
	{
		Set<Wordform_Interface> wfs =  Sets.newHashSet();
		String query = "SELECT * FROM " + type.wfTable() + 
				" WHERE " + type.wfTable() + "." + "lemma = " + String.valueOf(lemma) +" AND name = "+"'"+DatabaseFunc.code(wfName)+"'";

		db.querySQL(query);
		while(db.next())
		{
			wfs.add(new WF(db.getKey(), lemma, db.getName()));
		}
		// Zero matches give null, one match gives that word form, and more than one throws
		// IllegalArgumentException.
		Wordform_Interface wf = null;
		if(wfs.isEmpty())
		{
			wf = null;
		}else
		{
			if(wfs.size()!=1)
			{
				throw new IllegalArgumentException("Неоднозначность в выборе словоформы " + wfName);
			}else
			{
				wf = wfs.iterator().next();
			}
		}

		return wf;
	}

	/**
	 * Maps each word to the name of its only lemma and keeps words with no lemma unchanged, in
	 * input order; with ["a","b"] where only "b" has the single lemma "c", the result is
	 * ["a","c"], while a word with two lemmas throws.
	 */
	public List<String> lemmatize(List<String> wfs) throws IllegalArgumentException 
	{
		List<String> result = Lists.newArrayList();
		for(String wf: wfs)
		{
			HashSet<Lemma> lemms = getLemmsByWFName(wf);

			if(lemms.isEmpty())
			{
				result.add(wf);
			}else
			{
				if(lemms.size()==1)
				{
					result.add(((Lemma) lemms.toArray()[0]).getName());
				}else if(lemms.size()>1)
				{
					throw new IllegalArgumentException("Warning: ambiguous lemmatization "+wf);
				}
			}
		}
		return result;
	}

	///////////////////////////////// constructor ////////////
	public LemmaQueries(LemmaSource type, DatabaseFunc db) {
		super();
		this.type = type;
		this.db = db;
	}
	
	public Wordform_Interface getWF(Integer key) {
		db.querySQL("SELECT * FROM " + type.wfTable() + " WHERE key = " + String.valueOf(key));
		if(db.next())
		{
			Wordform_Interface wf = new WF(key, db.getInt(type.lemmaField()), db.getName());
			return wf;
		}else
		{
			// Unlike the other lookups, a missing key throws IllegalStateException instead of
			// giving null or an empty result.
			throw new IllegalStateException("WF not found "+String.valueOf(key));
		}
	}

	public List<Wordform_Interface> getWF(String name) {
		// Returns every word form with exactly this name across all lemmas, possibly none.
		db.querySQL("SELECT * FROM " + type.wfTable() + " WHERE name = '" + DatabaseFunc.code(name)+"'");
		List<Wordform_Interface> wfs = Lists.newArrayList();
		while(db.next())
		{
			wfs.add(new WF(db.getKey(), db.getInt(type.lemmaField()), db.getName()));
		}
		
		return wfs;
	}
}
