/*
 * Provides static list helpers driven by small callback interfaces: each runs an action per item,
 * find returns the first match, filter collects all matches, and map transforms every item. Each
 * core method takes isReverse, walking by index from the end when it is set, or with a for-each
 * loop otherwise. A two-argument overload forwards with isReverse false. Null or empty lists give
 * a different result per helper: nothing for each, null for find and filter, an empty list for
 * map. Alongside them are string helpers that join a list with a separator and split a string into
 * non-empty parts.
 */
package com.soldatix.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List工具类
 */
public final class ListUtil {

    /**
     * Action run once per item by each; the callback's own exceptions pass straight through.
     */
    public interface IEach<T> {
        void doAction(T item);
    }

    /**
     * 遍历列表的所有项
     *
     * @param items 已存在的列表
     * @param eachItem 遍历的行动逻辑表达式
     * @param isReverse 是否反向遍历，即从后往前遍历，默认从前往后遍历
     */
    public static final <T> void each(List<T> items, IEach<T> eachItem, boolean isReverse) {
        // The callback is required even when the list is null or empty.
        if (null == eachItem) {
            throw new IllegalArgumentException("eachItem is not null");
        }
        if (null != items && items.size() > 0) {
            if (isReverse) {
                // The reverse walk reads items with get(i), so the list must support index access.
                for (int i = items.size() - 1; i >= 0; i--) {
                    T item = items.get(i);
                    eachItem.doAction(item);
                }
            } else {
                for (T item : items) {
                    eachItem.doAction(item);
                }
            }
        }
    }

    // listToString,遍历list的时候，拼接一个每条记录的字符串.
    public static final String listToString(List<String> list, final String tag) {
        // 20 is only the starting capacity; the builder grows as items are appended.
        final  StringBuilder sb = new StringBuilder(20);
        each(list, new IEach<String>() {
            @Override
            public void doAction(String item) {
                sb.append(item);
                sb.append(tag);
            };
        });

        // Every item is followed by tag, so the last tag is cut off: ["a","b"] with "," gives
        // "a,b," and then "a,b". A null or empty list gives "".
        int length = sb.length();
        if(length > 0)
            sb.setLength(length - tag.length());
        return sb.toString();
    }
    /**
     * String转化成List,将原子串拆分,并添加到list里.
     *
     * @param stringList 原字符串
     * @param tag 分隔符
     */
    public static final List<String> stringToList(String stringList, final String tag) {

     List<String> list =new ArrayList<String>() ;
     if (!TextUtils.isEmpty(stringList)) {
         // The backslash escapes the tag so a single regex special character splits literally:
         // "a||b" with tag "|" splits on "\|" into "a", "", "b", and the empty part is skipped,
         // giving [a, b].
         String[] strings = stringList.split("\\"+tag);

    	 if (strings.length>0) {
			for (int i = 0; i < strings.length; i++) {
				if (!TextUtils.isEmpty(strings[i])) {
					list.add(strings[i]);
				}
			}
		}
         // A null or empty input yields an empty list, never null.
         return list;

     }else {
    	 return list;
     }

    
 }
    /**
     * 数组列表转列表,跳过空字符串.
     *
     * @param strings 数组
     */
    public static final List<String> arrayToList(String[] strings) {
     // Null and empty entries are dropped: ["x", "", null, "y"] gives [x, y].
     List<String> list = new ArrayList<String>() ;   
        
     if (strings.length>0) {
   		for (int i = 0; i < strings.length; i++) {
   			if (!TextUtils.isEmpty(strings[i])) {
				list.add(strings[i]);
			}
			
		}
   		 return list;
   		
	}else {
		return list;
	}
     
     
        
    }
    /**
     * 遍历列表的所有项，默认从前往后遍历
     *
     * @param items 已存在的列表
     * @param eachItem 遍历的行动逻辑表达式
     */
    public static final <T> void each(List<T> items, IEach<T> eachItem) {
        // Forward iteration, from index 0 to the end.
        each(items, eachItem, false);
    }

    /**
     * Test used by find and filter; true means the item matches.
     */
    public interface IPredicate<T> {
        boolean doFilter(T item);
    }

    /**
     * 从列表中遍历查找符合条件的项
     *
     * @param items 已存在的列表
     * @param pred 遍历的过滤逻辑表达式
     * @param isReverse 是否反向遍历，即从后往前遍历，默认从前往后遍历
     * @return 返回符合条件的项
     */
    public static final <T> T find(List<T> items, IPredicate<T> pred, boolean isReverse) {
        // The predicate is required even when the list is null or empty.
        if (null == pred) {
            throw new IllegalArgumentException("pred is not null");
        }
        T itemResult = null;
        if (null != items && items.size() > 0) {
            if (isReverse) {
                // Reverse order returns the last match in the list, and forward order the first.
                for (int i = items.size() - 1; i >= 0; i--) {
                    T item = items.get(i);
                    if (pred.doFilter(item)) {
                        itemResult = item;
                        break;
                    }
                }
            } else {
                for (T item : items) {
                    if (pred.doFilter(item)) {
                        itemResult = item;
                        break;
                    }
                }
            }
        }
        // Null means either no match or a null or empty list; a matching null item also returns
        // null.
        return itemResult;
    }

    /**
     * 从列表中遍历查找符合条件的项，默认从前往后遍历
     *
     * @param items 已存在的列表
     * @param pred 遍历的过滤逻辑表达式
     * @return 返回符合条件的项
     */
    public static final <T> T find(List<T> items, IPredicate<T> pred) {
        return find(items, pred, false);
    }

    /**
     * 获取过滤后的符合条件的列表列表
     *
     * @param items 已存在的列表
     * @param pred 遍历的过滤逻辑表达式
     * @param isReverse 是否反向遍历，即从后往前遍历，默认从前往后遍历
     * @return 符合条件的列表，原列表为空时返回null
     */
    public static final <T> List<T> filter(List<T> items, IPredicate<T> pred, boolean isReverse) {
        if (null == pred) {
            throw new IllegalArgumentException("pred is not null");
        }
        // Null for a null or empty list, but an empty list when items exist and none match, so
        // callers must handle both.
        List<T> results = null;
        if (null != items && items.size() > 0) {
            results = new ArrayList<T>();
            if (isReverse) {
                // In reverse mode the results come out in reverse list order.
                for (int i = items.size() - 1; i >= 0; i--) {
                    T item = items.get(i);
                    if (pred.doFilter(item)) {
                        results.add(item);
                    }
                }
            } else {
                for (T item : items) {
                    if (pred.doFilter(item)) {
                        results.add(item);
                    }
                }
            }
        }
        return results;
    }

    /**
     * 获取过滤后的符合条件的列表列表，默认从前往后遍历
     *
     * @param items 已存在的列表
     * @param pred 遍历的过滤逻辑表达式
     * @return 符合条件的列表，原列表为空时返回null
     */
    public static final <T> List<T> filter(List<T> items, IPredicate<T> pred) {
        return filter(items, pred, false);
    }

    public interface IMap<I, O> {
        O doMap(I item);
    }

    /**
     * 遍历列表将列表项进行一对一的更改项值
     *
     * @param items 已存在的列表
     * @param mapItem 需要遍历的数据项值
     * @return 已经更改过的列表
     */
    public static final <I, O> List<O> map(List<I> items, IMap<I, O> mapItem, boolean isReverse) {
        if (null == mapItem) {
            throw new IllegalArgumentException("mapItem is not null");
        }
        // The result is never null and has exactly one entry per input item, including any nulls
        // returned by doMap.
        List<O> results = new ArrayList<O>();
        if (null != items && items.size() > 0) {
            if (isReverse) {
                for (int i = items.size() - 1; i >= 0; i--) {
                    I item = items.get(i);
                    results.add(mapItem.doMap(item));
                }
            } else {
                for (I item : items) {
                    results.add(mapItem.doMap(item));
                }
            }
        }
        return results;
    }

    /**
     * Forward mapping keeps the input order.
     */
    public static final <I, O> List<O> map(List<I> items, IMap<I, O> mapItem) {
        return map(items, mapItem, false);
    }
}
