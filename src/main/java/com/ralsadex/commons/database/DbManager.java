/*
 * Wraps JDBC access to proxool connection pools: the static initializer configures the pools from
 * tcl_commontools.xml, and getConnection hands out connections by pool URL. The instance methods
 * open, use and close one connection per call. preparedQuery binds parameters in order and turns
 * rows into maps through getHashResults; preparedPageQuery wraps a query in a ROWNUM window and
 * delegates to preparedQuery; preparedUpdate runs in its own transaction. Failures are logged,
 * followed by a probe of the pool counts, and rethrown. The static parser helpers turn loosely
 * typed column values into defaults instead of throwing.
 */
package com.ralsadex.commons.database;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;
import org.logicalcobwebs.proxool.ProxoolFacade;
import org.logicalcobwebs.proxool.admin.SnapshotIF;
import org.logicalcobwebs.proxool.configuration.JAXPConfigurator;
import org.xml.sax.InputSource;

public class DbManager {
	private static Logger logger = Logger.getLogger(DbManager.class);
	static {
		// Runs once at class load, before any connection is requested; a failure in config is only
		// logged, never thrown.
		config();
	}
	
	@SneakyThrows
	public static Connection getConnection(String database) {
		long startTime = System.currentTimeMillis();
		try {
			probe(database);
			
			Connection con = DriverManager.getConnection(database);
			logger.info("get connection cost : "
					+ (System.currentTimeMillis() - startTime));
			return con;
		} catch (Exception e) {
			logger.error(database + " 获取连接失败！");
			throw e;
		}
	}
	
	public static void closeFalseAutoCommit(Connection conn) {
		long startTime = System.currentTimeMillis();
		try {
			if (conn != null) {
				conn.setAutoCommit(false);
				conn.close();
			}
		} catch (Exception e) {
			logger.error(e);
		}
		logger.debug("close connection cost : "
				+ (System.currentTimeMillis() - startTime));
	}
	
	// Configures the proxool pools from tcl_commontools.xml on the classpath
	private static synchronized void config() {
		try {
			// getResource yields null when the file is absent, which makes the next line throw and
			// lands in the catch below.
			URL uri = DbManager.class.getClassLoader().getResource("tcl_commontools.xml");
			logger.info("proxool config file: " + uri.getFile());
			
			InputStream is = uri.openStream();
			if (is != null) {
				InputSource inputSource = new InputSource();
				inputSource.setByteStream(is);
				// The false argument turns off validation of the XML.
				JAXPConfigurator.configure(inputSource, false);
				logger.info("proxool config success!");
			}
		} catch (Exception e) {
			logger.error("数据库初始化异常!", e);
		}
	}
	
	public static void rollback(Connection con) {
		if (con != null) {
			try {
				con.rollback();
			} catch (Exception e) {
				logger.error(e);
			}
		}
	}

	/**
	 * Unlike rollback, a failed commit is rethrown after logging, so the caller learns the work
	 * was not saved.
	 */
	@SneakyThrows
	public static void commit(Connection con) {
		if (con != null) {
			try {
				con.commit();
			} catch (Exception e) {
				logger.error(e);
				throw e;
			}
		}
	}

	public static void close(Connection con) {
		long startTime = System.currentTimeMillis();
		if (con != null) {
			try {
				con.close();
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		logger.debug("close connection cost : "
				+ (System.currentTimeMillis() - startTime));
	}

	public static void close(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
	}

	public static void close(ResultSet rst) {
		if (rst != null) {
			try {
				rst.close();
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
	}

	/**
	 * Closes in reverse order of opening: result set, then statement, then connection.
	 */
	public static void close(Connection con, Statement stmt, ResultSet rst) {
		close(rst);
		close(con, stmt);
	}

	public static void close(Connection con, Statement stmt) {
		close(stmt);
		close(con);
	}

	@SneakyThrows
	public List preparedQuery(String connPool, String sql, Object[] obj) {
		List localList = null;
		ResultSet localResultSet = null;
		Connection localConnection = null;
		PreparedStatement localPreparedStatement = null;

		// A null SQL gives null rather than an empty list.
		if (sql == null)
			return localList;

		long startTime = System.currentTimeMillis();
		try {
			localConnection = getConnection(connPool);
			localPreparedStatement = localConnection.prepareStatement(sql);
			if ((obj != null) && (obj.length > 0)) {
				// JDBC parameters are 1-based, so obj[0] binds to the first '?'.
				for (int i = 1; i <= obj.length; ++i) {
					localPreparedStatement.setObject(i, obj[(i - 1)]);
				}
			}

			localResultSet = localPreparedStatement.executeQuery();
			localList = getHashResults(localResultSet);
		} catch (Exception e) {
			logger.error("[DbManager] 查询结果集出现异常,无法设置结果...返回空结果集合..", e);
			probe(connPool);
			throw e;
		} finally {
			try {
				// Runs on success and failure alike, so the connection goes back to the pool in
				// both cases.
				close(localConnection, localPreparedStatement, localResultSet);
			} catch (Exception e) {
				logger.error("[DbManager] 关闭资源出现异常...", e);
				probe(connPool);
			}
			logger.info("preparedQuery POOL_NAME=" + connPool + "\tobj size="
					+ (obj == null ? -1 : obj.length) + "\tTimeCost="
					+ (System.currentTimeMillis() - startTime) + "ms...");
		}
		return localList;
	}
	
	public List preparedPageQuery(String p_sDataSourceName, String p_sSql, int p_iPageNo, int p_iPageSize, Object[] p_params) {
			
		List rows = null;
		if (null == p_sSql) {
			return rows;
		}
	    long startTime=System.currentTimeMillis();
	    int iShowRows = p_iPageSize; //每页显示的行数
	    int iCurrentPage = p_iPageNo; //希望显示的页数
	    // Page numbers start at 1: page 3 of size 10 gives rows 21 to 30; page 0 gives -9 to 0,
	    // which matches no row since ROWNUM starts at 1.
	    int iStartRow = (iCurrentPage - 1) * iShowRows + 1; //此页开始记录行数                                       
	    int iEndRow = iCurrentPage * iShowRows;
		try {
			
			List sParms = new ArrayList();
			if(null != p_params) {
				for(int i = 0, ilen = p_params.length; i < ilen; i++) {
					sParms.add(p_params[i]);
				}
			}
			// The window bounds go after the caller's parameters because their two '?' come last
			// in the wrapped SQL.
			sParms.add(iStartRow);
			sParms.add(iEndRow);
			p_params = sParms.toArray(new Object[0]);
			StringBuilder sSql = new StringBuilder();
			sSql.append("select b.* from (\n");
			// ROWNUM is assigned over the inner query's rows in their final order, so an ORDER BY
			// in p_sSql decides which rows fall in the window.
			sSql.append("          select a.*,ROWNUM arownum from ( \n");
			sSql.append(p_sSql);
			sSql.append("\n      )a \n  )b where b.arownum >= ? and b.arownum<= ? ");
			rows = this.preparedQuery(p_sDataSourceName, sSql.toString(), sParms.toArray());			
		} catch (Exception e) {
			logger.error("[DbManager] 查询结果集出现异常,无法设置结果...返回空结果集合..", e);
			probe(p_sDataSourceName);
			throw e;
		} finally {
			logger.info("preparedPageQuery POOL_NAME=" + p_sDataSourceName + "\tobj size="
					+ (p_params == null ? -1 : p_params.length) + "\tTimeCost="
					+ (System.currentTimeMillis() - startTime) + "ms...");
		}
		return rows;
	}
	
	@SneakyThrows
	public int preparedUpdate(String connPool, String sql, Object[] obj) {
		PreparedStatement localPreparedStatement = null;
		Connection localConnection = null;
		int i = -1;

		long startTime = System.currentTimeMillis();
		if (sql == null) {
			throw new SQLException("[DbManager] sql语句为空,无法执行操作");
		}

		try {
			localConnection = getConnection(connPool);
			// Auto-commit is off so the update and its commit form one transaction that the catch
			// can roll back.
			localConnection.setAutoCommit(false);
			localPreparedStatement = localConnection.prepareStatement(sql);
			if ((obj != null) && (obj.length > 0)) {
				for (int j = 1; j <= obj.length; ++j) {
					localPreparedStatement.setObject(j, obj[(j - 1)]);
				}
			}

			i = localPreparedStatement.executeUpdate();
			localConnection.commit();
		} catch (Exception e) {
			if (localConnection != null) {
				localConnection.rollback();
			}
			logger.error("[DbManager]  执行更新语句异常..回滚数据库操作..返回-1..." + sql, e);
			probe(connPool);
			throw e;
		} finally {
			try {
				close(localConnection, localPreparedStatement);
			} catch (Exception e) {
				logger.info("[DbManager]  关闭资源出现异常..." + e);
			}
			logger.info("preparedUpdate POOL_NAME=" + connPool + "\tobj size="
					+ (obj == null ? -1 : obj.length) + "\tTimeCost="
					+ (System.currentTimeMillis() - startTime) + "ms...");
		}

		// Holds the executeUpdate row count; every failure throws before this point.
		return i;
	}
	
	// Logs the connection counts of the pool named after the dot, e.g. "proxool.tcl"
	public static void probe(final String connPool) {
		try {
			// "proxool.tcl" splits into two parts and probes alias "tcl"; a name without exactly
			// one dot probes "" and a null name throws, both only logged.
			String[] ssdlName = connPool.split("\\.");
			SnapshotIF snapshotIF = ProxoolFacade.getSnapshot(((ssdlName != null) && (ssdlName.length == 2)) ? ssdlName[1] : "", true);
			int curActiveCount = snapshotIF.getActiveConnectionCount();
			int availableCount = snapshotIF.getAvailableConnectionCount();
			int maxCount = snapshotIF.getMaximumConnectionCount();
			logger.info("probe curActiveCount=" + curActiveCount + "\tavailableCount=" + availableCount + "\tmaxCount=" + maxCount);
		} catch (Exception e) {
			logger.error("[DbManager] probe the db connection pool ocurred exception...", e);
		}
	}

	/**
	 * Builds one map per row keyed by lower-cased column label; a whole-number BigDecimal is
	 * narrowed by the length of its text.
	 */
	private List getHashResults(ResultSet resultSet) throws SQLException {
		ArrayList rows = new ArrayList();
		ResultSetMetaData metaData = resultSet.getMetaData();
		int columnCount = metaData.getColumnCount();
		String label = null;
		while (resultSet.next()) {
			HashMap row = new HashMap(columnCount);
			for (int column = 1; column <= columnCount; ++column) {
				Object value = resultSet.getObject(column);
				label = metaData.getColumnLabel(column);
				if ((value != null)
						&& (value instanceof BigDecimal)) {
					BigDecimal decimal = (BigDecimal) value;
					int scale = metaData.getScale(column);
					// Only scale 0 is narrowed; 42 ("42", 2 chars) becomes Byte, 1234 Short,
					// 123456 Integer, up to 18 chars Long, and longer stays BigDecimal; a minus
					// sign counts, so -99 becomes Short.
					if (scale == 0) {
						if (decimal.toString().length() < 3)
							value = Byte.valueOf(decimal
									.byteValue());
						else if (decimal.toString().length() < 5)
							value = Short.valueOf(decimal
									.shortValue());
						else if (decimal.toString().length() < 10)
							value = Integer.valueOf(decimal
									.intValue());
						else if (decimal.toString().length() < 19) {
							value = Long.valueOf(decimal
									.longValue());
						}
					}
				}
				// Labels differing only by case, or repeated labels, collapse into one entry and
				// the last column wins.
				row.put(label.toLowerCase(), value);
			}
			rows.add(row);
		}
		return rows;
	}
	
	public static String parserString(Object obj) {
		// Null gives "", any other value its trimmed text.
		return (obj == null) ? "" : String.valueOf(obj).trim();
	}

	public static int parserInt(Object obj) {
		// Null or unparsable input gives 0: " 42 " gives 42, while "4.2" logs an error and gives
		// 0.
		int i = 0;
		try {
			if (obj != null) {
				i = Integer.parseInt(String.valueOf(obj).trim());
			}
		} catch (NumberFormatException localNumberFormatException) {
			logger.error("[DbManager] 解析命令时间间隔失败..无法解析为数字...Obj- " + obj);
		}

		return i;
	}

	public static float parserFloat(Object obj) {
		// Null or unparsable input gives 0.0f after logging, as in parserInt.
		float f = 0.0F;
		try {
			if (obj != null) {
				f = Float.parseFloat(String.valueOf(obj).trim());
			}
		} catch (NumberFormatException localNumberFormatException) {
			logger.error("[DbManager] 解析命令时间间隔失败..无法解析为数字...Obj- " + obj);
		}

		return f;
	}

	public static Date parseDate(String dateStr) {
		Date localDate = null;
		// Null or blank input gives null; otherwise the text must match "yyyy-MM-dd HH:mm:ss", and
		// a parse failure also gives null.
		if ((dateStr == null) || ("".equalsIgnoreCase(dateStr.trim()))) {
			logger.error("[DbManager] can't parse null string to date ...");
			return localDate;
		}

		String str = "yyyy-MM-dd HH:mm:ss";
		try {
			// A new formatter per call, since one SimpleDateFormat must not be shared across
			// threads.
			SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(str);
			localDate = localSimpleDateFormat.parse(dateStr);
		} catch (ParseException localParseException) {
			logger.error("[DbManager] parse string to date occured exception... ",
					localParseException);
		}

		return localDate;
	}
	
	public static void main(String[] args) {
		int times = 2444222; 
		int maxCount = 24452220;
		// Repeats the same query until the counter reaches maxCount, stopping at the first
		// exception.
		while(times < maxCount) {
			
			try {
				DbManager db = new DbManager();
				List list = db.preparedQuery("proxool.tcl",
						"select * from app_file where id < ? ", 
						new Object[]{1000});
				System.out.println("count = " +list.size());
			} catch (Exception e) {
				e.printStackTrace();
				break;
			} 
			times++;
		}
		System.out.println("OK");
	}
}
