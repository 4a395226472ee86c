/*
 * Set helpers that always return new HashSets. toType rebuilds each element through the target
 * class's String constructor, so Integer 5 becomes Long 5 via "5". A class without such a
 * constructor, or text it cannot parse, throws IllegalArgumentException.
 */
package cn.js.icode.common.utility;

import java.util.HashSet;
import java.util.Set;

/**
 * 集合工具
 */
public final class SetUtility {
	/**
	 * 把每个元素（数字或其文本）转换为指定的数字类型。
	 */
	public static Set<?> toType(Set<?> set, Class<?> clazz) {
		Set<Object> result = new HashSet<Object>();
		try {
			for (Object o : set) {
				result.add(clazz.getConstructor(String.class).newInstance(String.valueOf(o)));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
		return result;
	}

	/**
	 * @return 属于 a 而不属于 b 的元素组成的新集合
	 */
	public static <T> Set<T> remove(Set<T> a, Set<T> b) {
		Set<T> result = new HashSet<T>(a);
		result.removeAll(b);
		return result;
	}
}
