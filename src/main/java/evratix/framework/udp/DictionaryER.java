/*
 * Keeps two hash maps under one key type. put writes only to the main map, and get reads the main
 * map first, falling back to the second map when the result is null. removeER removes from the
 * second map first and then from the main one, while remove touches only the main map.
 */
package evratix.framework.udp;

import java.util.HashMap;
import java.util.Map;

/**
字符串(Equals or Retenco) 映射 对象
*/
public class DictionaryER<K,V>
{
    private final Map<K, V> value = new HashMap<K, V>();

    private final Map<K, V> valueER = new HashMap<K, V>();
    
    /**
     * 添加
     * @param key
     * @param val 
     */
    public void put(K key, V val)
    {
        value.put(key, val);
    }
    
    /**
     * 移除
     * @param key
     * @return  
     */
    public boolean remove(K key)
    {
        V result = null;
        if (value.containsKey(key))
        {
            result = value.remove(key);
        }
        // The result is true only when a non-null value was removed, so a key mapped to null is
        // removed yet reports false.
        return result != null;
    }

    /**
     * 移除
     * @param key
     * @return  
     */
    public boolean removeER(K key)
    {
        boolean result = false;
        if (valueER.containsKey(key))
        {
            result = valueER.remove(key) != null;
        }
        else if (value.containsKey(key))
        {
            result = value.remove(key) != null;
        }      
        return result;
    }
    
    /**
     * 获取
     * @param key
     * @return 返回获取的对象
     */
    public V get(K key)
    {
    	V result =  value.get(key);
        if (result == null)
        {
            result = valueER.get(key);
        }
        return result;
    }
}
