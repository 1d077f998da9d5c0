/*
 * Wraps one static memcached client. A static initializer reads pool settings from an XML
 * configuration file, starts the shared SockIOPool and then creates the MemCachedClient kept in a
 * static field. Every cache call first passes the caller's key through memcachedKey, so the server
 * only sees encoded keys. Each store call turns a lifetime in milliseconds into an absolute expiry
 * Date. If initialization fails, client stays null, and the store, delete, replace, read and flush
 * methods check for that and log instead of reaching the server.
 */
package com.ralsadex.commons.cache;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;
import com.ralsadex.commons.security.MD5Encoder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.XMLConfiguration;
import org.apache.log4j.Logger;

/**
 * <li>内容摘要:  Memcache 的Client 接口实现类.
 *  建立在com.danga.MemCached客户端基础之上,缓存Key经MD5处理后存取.<br>
 * </li>
 *
 */
public class MemcachedSupport {
	/*一些时间*/
	public static final long S_F_DAY = 1000 * 60 * 60 * 24;
	/**
	 * These are spans in milliseconds: S_F_DAY above is 86,400,000, this hour is 3,600,000 and the
	 * minute below is 60,000.
	 */
	public static final long S_F_HOUR = 1000 * 60 * 60;
	public static final long S_F_MINUTE = 1000 * 60;

	//日志
	private static Logger logger ;
	//客户端实例
	private static MemCachedClient client ;
	//最长连接空闲时间
	private static long MaxIdleTime = 1000 * 60;
	//最长忙碌时间
	private static long MaxBusyTime = 1000 * 60;
	//维护线程的睡觉时间  1秒
	private static long MaintThreadSleep = 1000;
	//Socket的超时时间
	private static int SocketTimeOut = 1000;
	// 连接建立后对超时的控制
	public static int timeout = 1000*60;

	//加载服务器创建连接池
	//加载属性文件
	//XML 格式
	static {
		// Runs once when the class loads, so the pool is configured before any method runs. A
		// missing file, a missing key or a non-numeric value throws, is logged below and leaves
		// client null. Fields multiplied before the failing read keep their new values.
		logger = Logger.getLogger(MemcachedSupport.class);
		client = null;
		try{
			XMLConfiguration conf = new XMLConfiguration("tcl_commontools.xml");
			// The configured value counts minutes. timeout starts at 60,000 ms, so a setting of 30
			// gives 1,800,000 ms, which the two-argument store methods and replace use as the
			// lifetime.
			timeout = timeout * Integer.valueOf(conf.getString("memcached.timeout"));
			String[] servers = conf.getStringArray("memcached.server");

			SockIOPool pool = SockIOPool.getInstance();
			pool.setServers(servers);
			int initconn = Integer.valueOf(conf.getString("memcached.initial"));
			int minspar = Integer.valueOf(conf.getString("memcached.minspar"));
			int maxspar = Integer.valueOf(conf.getString("memcached.maxspar"));
			// MaxIdleTime and MaxBusyTime are configured in minutes, and MaintThreadSleep and
			// SocketTimeOut in seconds; each is multiplied by its starting unit. For example,
			// maxidletime 5 gives 300,000 ms and sockettimeout 3 gives 3,000 ms.
			MaxIdleTime = MaxIdleTime * Long.valueOf(conf.getString("memcached.maxidletime"));
			MaxBusyTime = MaxBusyTime * Long.valueOf(conf.getString("memcached.maxbusytime"));
			MaintThreadSleep = MaintThreadSleep * Long.valueOf(conf.getString("memcached.maintthreadsleep"));
			SocketTimeOut = SocketTimeOut * Integer.valueOf(conf.getString("memcached.sockettimeout"));
			boolean nagleAlg = Boolean.valueOf(conf.getString("memcached.naglealg"));
			// The alivecheck setting is read into nagleCheck and passed to setAliveCheck, not to
			// setNagle.
			boolean nagleCheck = Boolean.valueOf(conf.getString("memcached.alivecheck"));

			pool.setInitConn(initconn);
			pool.setMinConn(minspar);
			pool.setMaxConn(maxspar);
			pool.setMaxIdle((int) MaxIdleTime);
			pool.setMaxBusyTime(MaxBusyTime);
			pool.setMaintSleep(MaintThreadSleep);
			pool.setSocketTO(SocketTimeOut);
			pool.setNagle(nagleAlg);
			// The hashing algorithm decides which configured server holds each key. Changing it
			// would route existing keys to different servers, so earlier entries would look
			// missing.
			pool.setHashingAlg(SockIOPool.NEW_COMPAT_HASH);
			pool.setAliveCheck(nagleCheck);
			// initialize comes after all the setters, and the client is created only after it, so
			// client is non-null only when the pool started without throwing.
			pool.initialize();
			client = new MemCachedClient();
		}catch (Exception e) {
			logger.error("[CommonCache][MemoryCache] 初始化出现异常..",e);
		}
	}

	 /**
	 * 保存一个cache对象到Cache服务器
	 * @param key 存入得Key值
	 * @param value 存入对象
	 * @param expire 对象有效时长，毫秒为单位
	 * @return 状态
	 */
	public static  boolean addMemCachedObj(String key,Object value,long expire) {
		boolean flag = false;
		long workBeginTime = System.currentTimeMillis();
		if(client==null){
			logger.info("[CommonCache][MemoryCache]  客户端对象未正常初始化成功,添加对象至缓存失败..");
			return flag;
		}
		try{
			String passKey = memcachedKey(key);
			// add stores only when the key is absent on the server, so it returns false for an
			// existing key. expire is relative: 60,000 becomes a Date one minute from now.
			flag = client.add(passKey, value,new Date((System.currentTimeMillis()+expire)));
			logger.info("[CommonCache][MemoryCache][addMemCachedObj]"+ "  "+"Key="+passKey +" ,TimeCost=  "+ (System.currentTimeMillis()-workBeginTime) + " ms.");
		}catch(Exception e){
			logger.error("[CommonCache][MemoryCache] 保存对象到缓存失败 :\n",e);
		}
		return flag;
	}

	/**
	 * 保存一个cache对象到Cache服务器
	 * @param key 存入得Key值
	 * @param value 存入对象
	 * @return 状态
	 */
	public static  boolean addMemCachedObj(String key,Object value) {
		boolean flag = false;
		if(client==null){
			logger.info("[CommonCache][MemoryCache]  客户端对象未正常初始化成功,添加对象至缓存失败..");
			return flag;
		}
		long workBeginTime = System.currentTimeMillis();
		try{
			String passKey = memcachedKey(key);
			// Uses the configured timeout as the lifetime instead of a value from the caller.
			flag = client.add(passKey, value,new Date((System.currentTimeMillis()+timeout)));
			logger.info("[CommonCache][MemoryCache][addMemCachedObj]"+ "  "+"Key="+passKey +" ,TimeCost=  "+ (System.currentTimeMillis()-workBeginTime) + " ms.");
		}catch(Exception e){
			logger.error("[CommonCache][MemoryCache] 保存对象到缓存失败 :\n",e);
		}
		return flag;
	}

	/**
	 * 保存一个cache对象到Cache服务器
	 * @param key 存入得Key值
	 * @param value 存入对象
	 * @param expire 对象有效时长，毫秒为单位
	 * @return 状态
	 */
	public static  boolean setMemCachedObj(String key,Object value,long expire) {
		boolean flag =false;
		long workBeginTime = System.currentTimeMillis();
		if(client==null){
			logger.info("[CommonCache][MemoryCache]  客户端对象未正常初始化成功,添加对象至缓存失败..");
			return flag;
		}
		try{
			String passKey = memcachedKey(key);
			// Unlike add, set overwrites any existing value, so repeated calls for the same key
			// succeed.
			flag = client.set(passKey, value,new Date((System.currentTimeMillis()+expire)));
			logger.info("[CommonCache][MemoryCache][setMemCachedObj]"+ "  "+"Key="+passKey +" ,TimeCost=  "+ (System.currentTimeMillis()-workBeginTime)+ " ms.");
		}catch(Exception e){
			logger.error("[CommonCache][MemoryCache] 保存对象到缓存失败 :\n",e);
		}
		return flag;
	}

	 /**
		 * 保存一个cache对象到Cache服务器
		 * @param key 存入得Key值
		 * @param value 存入对象
		 * @return 状态
		 */
		public static  boolean setMemCachedObj(String key,Object value) {
			boolean flag = false;
			if(client==null){
				logger.info("[CommonCache][MemoryCache]  客户端对象未正常初始化成功,添加对象至缓存失败..");
				return flag;
			}
			long workBeginTime = System.currentTimeMillis();
			try{
				String passKey = memcachedKey(key);
				flag = client.set(passKey, value,new Date((System.currentTimeMillis()+timeout)));
				logger.info("[CommonCache][MemoryCache][setMemCachedObj]"+ "  "+"Key="+passKey +" ,TimeCost=  "+ (System.currentTimeMillis()-workBeginTime)+ " ms.");
			}catch(Exception e){
				logger.error("[CommonCache][MemoryCache] 保存对象到缓存失败 :\n",e);
			}
			return flag;
		}

	/**
	 * 清除memcached上的指定的对象
	 * @param key key值
	 * @return true 成功 false 失败
	 */
	public static  boolean clearMemCachedObj(String key) {
		boolean flag;
		if(client==null){
			logger.info("[CommonCache][MemoryCache] 客户端对象未正常初始化成功,删除缓存对象失败..");
			return true;
		}
		try{
			String passKey = memcachedKey(key);
			// Deletion encodes the key the same way storing does, so the raw key given here must
			// match the one used to store.
			flag = client.delete(passKey);
			logger.info("[CommonCache][MemoryCache] 完成清除" + flag + " 用户: " +key+" 的Memcache缓存...");
		}catch(Exception e){
			logger.error("[CommonCache][MemoryCache] 清除缓存对象失败: "+"  \n",e);
			flag =false;
		}
		return flag;
	}

	/**
	 * 替换 cache 对象
	 * @param key key值
	 * @param value 新的对象
	 * @return 状态
	 */
	public static  boolean replaceMemCachedObj(String key, Object value)
	{
		boolean flag;
		if(client==null){
			logger.info("[CommonCache][MemoryCache] 客户端对象未正常初始化成功,替换缓存对象失败..");
			return true;
		}
		try{
			String passKey = memcachedKey(key);
			// replace succeeds only when the key already exists, and it resets the entry's
			// lifetime to the configured timeout.
			flag = client.replace(passKey, value,new Date((System.currentTimeMillis() + timeout )));
		}catch(Exception e){
			logger.error("[CommonCache][MemoryCache] 替换缓存对象失败: "+"  \n",e);
			flag =false;
		}
		return flag;
	}

	 /**
	 * 从memcached上返回对象
	 * @param cookies cookies
	 * @return Object对象
	 */
	public static  Object getMemCachedObj(String cookies) {
		// null comes back for a miss, a failed read and an uninitialized client alike, so callers
		// cannot tell these cases apart.
		Object obj = null;
		long workBeginTime = System.currentTimeMillis();
		if(client==null){
			logger.info("[CommonCache][MemoryCache]  客户端对象未正常初始化成功,获取缓存对象失败..");
		}else{
			String passKey = memcachedKey(cookies);
			try{
				obj = client.get(passKey);
				if(obj==null){
					logger.info("[CommonCache][MemoryCache]  "+"中不存在指定key值: "+ passKey +" 的对象.");
				}
			}catch(Exception e){
				logger.error("[CommonCache][MemoryCache]  "+"提取Key: "+passKey+" 的对象异常...\n",e);
			}
			logger.info("[CommonCache][MemoryCache][getMemCachedObj]"+ "  "+"Key="+passKey +" ,TimeCost=  "+ (System.currentTimeMillis()-workBeginTime)+ " ms.");
		}
		return obj;
	}

	/**
	 * 根据key取批量的值
	 * @param keys
	 * @return Map
	 */
	public static  Map getMultiCachedObjs(String[] keys) {
		int i = 0 ;
		Map resultMap = null;
		Map obj = null;
		long workBeginTime = System.currentTimeMillis();
		// Returns null, not an empty map, when the client is missing, when keys is null or empty,
		// or when the batch read returns null or throws.
		if(client==null||keys==null||keys.length<=0){
			logger.info("[CommonCache][MemoryCache]  客户端对象未正常初始化成功,获取缓存对象失败..");
		}else{
			// Each encoded key keeps the same index as its raw key, so results can be mapped back
			// to the caller's keys.
			String[] passKeys = new String[keys.length];
			for (int j = 0; j < keys.length; j++) {
				passKeys[j] = memcachedKey(keys[j]);
			}
			try{
				obj = client.getMulti(passKeys);
				if(obj==null){
					logger.info("[CommonCache][MemoryCache]  "+"中不存在指定key值: "+ keys.toString() +" 的对象.");
				}else{
					resultMap = new HashMap();
					// Keys the server did not return are left out, and a key passed twice ends up
					// as one map entry.
					for (; i < keys.length; i++) {
						Object value = obj.get(passKeys[i]);
						if(value!=null){
							resultMap.put(keys[i], value);
						}
					}
				}
			}catch(Exception e){
				logger.error("[CommonCache][MemoryCache]  "+"提取Key: "+keys.toString()+" 的对象异常...\n",e);
			}
			logger.info("[CommonCache][MemoryCache]  "+"提取Key=" + keys.toString() +" 的对象,TimeCost=  "+ (System.currentTimeMillis()-workBeginTime)+ " 毫秒.");
		}
		return resultMap;
	}

	/**
	 * 清空所有缓存对象
	 * @return boolean
	 */
	public static  boolean flushMemcache() {
		boolean flag = false;
		long workBeginTime = System.currentTimeMillis();
		if(client==null){
			logger.info("[CommonCache][MemoryCache]  客户端对象未正常初始化成功,清空所有缓存对象失败..");
		}else{
			try{
				// flushAll clears every entry on the configured servers, not only the entries
				// written through this class.
				flag = client.flushAll();
				logger.info("[CommonCache][MemoryCache]  "+"清空memcache所有对象完成,TimeCost=  "+ (System.currentTimeMillis()-workBeginTime)+ " 毫秒.");
			}catch(Exception e){
				logger.error("[CommonCache][MemoryCache]  "+"清空memcache所有缓存对象失败...",e);
			}
		}
		return flag;
	}

	//检测当前连接池的状态
	public static boolean checkState(){
		boolean result = false;
		// Writes a fixed value under the encoded form of "key" and reads it back. The result is
		// true only when the value read equals the one just written, and whatever was stored under
		// that key is overwritten.
		String passKey = memcachedKey("key");
		try{
			client.set(passKey, "abc");
			Object temp = client.get(passKey);
			result = "abc".equals((String)temp);
		}catch (Exception e) {
			logger.error("[CommonCache][MemoryCache]  "+"检测memcache当前状态失败...",e);
			result =false;
		}
		return result;
	}

	/**
	 * Every public cache method sends its keys through here, so entries are stored under the
	 * output of MD5Encoder.encode rather than the raw string. A new encoder is created on each
	 * call.
	 */
	private static String memcachedKey(String cookie){
		MD5Encoder md5Encoder = new MD5Encoder();
		String passKey = md5Encoder.encode(cookie);
		return passKey;
	}



	/**
	 * Runs a full cycle 10,000 times: store with a 13-day lifetime (1,123,200,000 ms), read,
	 * delete, then read again after the delete.
	 */
	public static void main(String[] args){
		System.out.println(S_F_DAY);

		for (int i = 0; i < 10000; i++) {
			String key = "F_SERVER_RES_GeneratedMemcacheKey\nuserId=8208843a\n";
			String value = "aaaaa";
			setMemCachedObj(key, value,S_F_DAY * 13);
			getMemCachedObj(key);
			clearMemCachedObj(key);
			getMemCachedObj(key);
			System.out.println("");
		}
		System.out.println("");
	}
}
