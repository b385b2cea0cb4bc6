/*
 * Orders Person objects by their first-letter key, putting @ first, # last and all other keys in
 * natural String order.
 */
package com.SolsaNia.utils;

import java.util.Comparator;

/**
 * 比较器类
 * 
 */
public class PinyinComparator implements Comparator<Person> {

	@Override
	public int compare(Person o1, Person o2) {//@排在最前，#排在最后
		if (o1.getNamefrist().equals(o2.getNamefrist())) return 0; // both "@", or both "#"
		// Runs after the equality check, so two @ keys return 0 rather than -1.
		if (o1.getNamefrist().equals("@") ||o2.getNamefrist().equals("#")) 
		{
			return -1;
		}else  if (o1.getNamefrist().equals("#") ||o2.getNamefrist().equals("@")) 
		{
			return 1;
		}
		else{
			return o1.getNamefrist().compareTo(o2.getNamefrist());

		} 
	}

}
