/*
 * Keeps the editable homonym list for a base lemma: existing homonyms are loaded as BasicEditClass
 * objects that each carry an edit state, and added labels are collected in a set. Methods index
 * one common list made of the existing homonyms first and then the new labels in the set's
 * iteration order, and getTypes, getLabels and removeOmon all share that order. fixOmonims then
 * writes the pending changes to the database through LemDataFunc.
 */
package garnoRix;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import dbPackage.LemDataFunc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ralraDex.BasicEditClass;
import ralraDex.Lemma_Full;
import ralraDex.WF;

public class OmonimsData {
	private ArrayList<BasicEditClass> arrOmon;
	private HashSet<String> setNewLabels;

	public enum OMON_TYPE{
		EXIST, NEW, TO_DELETE;
		public String toString() {
			String str = "";
			if(this==EXIST)
			{
				str = "лемма существует";
			}else if(this==NEW)
			{
				str = "новая лемма";
			}else if(this==TO_DELETE)
			{
				str = "на удаление";
			}else
			{
				str = "ошибка";
			}
			return str;
		}

	}

	/**
	 * Every homonym key returned by getFullOmonims starts in state EXIST with its word forms
	 * loaded from the database.
	 */
	public OmonimsData(LemDataFunc ldb, Lemma_Full base)
	{
		arrOmon = Lists.newArrayList();
		ArrayList<Integer> arrOmonKeys = ldb.getFullOmonims(base.getKey());
		for(Integer omonKey: arrOmonKeys)
		{
			Lemma_Full omonim = new Lemma_Full(ldb, ldb.getLemma(omonKey.intValue()));
			BasicEditClass tempBase = new BasicEditClass(ldb, omonim, OMON_TYPE.EXIST);
			tempBase.updateWFsFromDB();
			arrOmon.add(tempBase);
		}
		setNewLabels = Sets.newHashSet();
	}

	public void fixOmonims(LemDataFunc ldb) throws SQLException
	{
		List<BasicEditClass> arrToDelete = Lists.newArrayList();
		for(BasicEditClass base: arrOmon) {
			if(base.getEditState()==OMON_TYPE.TO_DELETE)
			{
				arrToDelete.add(base);
			}
		}

		// When anything is added or marked for deletion, the word-form connections of every
		// homonym are deleted first, before new labels are written and marked entries removed.
		if(!setNewLabels.isEmpty() || arrToDelete.size()>0)
		{
			for(BasicEditClass base: arrOmon) {
				base.updateWFsFromDB();
				List<WF> arrWFs = base.getArrWFs();
				for(WF wf: arrWFs)
				{
					ldb.deleteWFConnections(wf);
				}
			}
		}

		List<Lemma_Full> arrToFix = Lists.newArrayList();
		for(String label: setNewLabels)
		{
			// Each new label becomes a clone of the first homonym under that label, so arrOmon
			// must not be empty here.
			Lemma_Full base = arrOmon.get(0).virtualClone(label);
			base.fixToDB(ldb.getDB());
		}

		for(BasicEditClass base: arrToDelete)
		{
			base.removeFromDB();	
		}
	}

	/**
	 * Exact string comparison over both existing and new labels.
	 */
	public boolean labelExist(String label)
	{
		boolean res = false;
		ArrayList<String> labels = getLabels();
		for(String item: labels)
		{
			if(item.compareTo(label)==0)
			{
				res = true;
				break;
			}
		}
		return res;
	}

	public BasicEditClass getBase()
	{
		BasicEditClass res = arrOmon.get(0);
		return res;
	}

	private int getExistCount()
	{
		return arrOmon.size();
	}



	public boolean removeOmon(int commonListIndex)
	{
		boolean res = false;
		ArrayList<OMON_TYPE> arrTypes = getTypes();
		if(commonListIndex<arrTypes.size())
		{
			if(arrTypes.get(commonListIndex)==OMON_TYPE.NEW)
			{
				// new labels follow the existing omonims in the common list
				int i = 0;
				// For example, with 3 existing homonyms and 2 new labels, index 4 gives 4 - 3 = 1,
				// the second label in iteration order.
				int index = commonListIndex - getExistCount();
				for(String label: setNewLabels)
				{
					if(i==index)
					{
						setNewLabels.remove(label);
						res = true;
						break;
					}
					i++;
				}
			}else
			{
				// An existing entry toggles between TO_DELETE and EXIST, so a second call undoes
				// the mark; an index at or past the list size returns false.
				if(arrOmon.get(commonListIndex).getEditState()==OMON_TYPE.TO_DELETE)
				{
					arrOmon.get(commonListIndex).setEditState(OMON_TYPE.EXIST);
				}else
				{
					arrOmon.get(commonListIndex).setEditState(OMON_TYPE.TO_DELETE);
				}
				res = true;
			}
		}
		
		return res;
	}

	public boolean addLabel(String label)
	{
		boolean res = false;
		// A label already present among existing or new labels is not added, and false is
		// returned.
		if(!labelExist(label))
		{
			setNewLabels.add(label);
			res = true;
		}
		
		return res;
	}

	public int size()
	{
		ArrayList<String> arr = getLabels(); 
		return arr.size();
	}

	public ArrayList<OMON_TYPE> getTypes()
	{
		ArrayList<OMON_TYPE> arrTypes = Lists.newArrayList();
		for(int i = 0;i<arrOmon.size();i++)
		{
			arrTypes.add(arrOmon.get(i).getEditState());
		}
		for(int i = 0;i<setNewLabels.size();i++)
		{
			arrTypes.add(OMON_TYPE.NEW);
		}
		return arrTypes;
	}

	public ArrayList<String> getLabels()
	{
		ArrayList<String> arrLabels = Lists.newArrayList();
		for(int i = 0;i<arrOmon.size();i++)
		{
			arrLabels.add(arrOmon.get(i).getLabel());
		}
		for(String label: setNewLabels)
		{
			arrLabels.add(label);
		}
		return arrLabels;
	}
}
