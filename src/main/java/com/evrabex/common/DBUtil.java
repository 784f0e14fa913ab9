package com.evrabex.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class DBUtil {
	public static final String MYSQL_DRIVERNAME="com.mysql.jdbc.Driver";
	public static final String ODBC_DRIVERNAME="sun.jdbc.odbc.JdbcOdbcDriver";
	public static final String MSSQL_DRIVERNAME="com.microsoft.jdbc.sqlserver.SQLServerDriver";
	public static final String ORACLE_DRIVERNAME="oracle.jdbc.driver.OracleDriver";
	public static final String PGSQL_DRIVERNAME="org.postgresql.Driver";
	
	private String dbDriverName;
	private String dbURL;
	private String dbUserName;
	private String dbUserPwd;

	private Connection dbConnection=null;
	private Statement dbStatement=null;

	private boolean driverLoaded=false;
	private boolean connected=false;
	private boolean statementCreated=false;
	
	
	
	/**
	 * DBUtil构造方法
	 * @param driverName 说明：数据库驱动名称 
	 * @param dbUrl 说明：数据库URL
	 * @param dbUserName 说明：数据库用户名
	 * @param dbUserPwd 说明：数据库密码
	 */
	public DBUtil(String driverName,String dbUrl,String dbUserName,String dbUserPwd){
		dbDriverName=driverName;
		dbURL=dbUrl;
		this.dbUserName=dbUserName;
		this.dbUserPwd=dbUserPwd;
	}
	
	/**
	 * DBUtil构造方法
	 * @param driverName 说明：数据库驱动名称 
	 * @param dbUrl 说明：数据库URL
	 */
	public DBUtil(String driverName,String dbUrl){
		this(driverName,dbUrl,"","");
	}
	//创建MYSQL数据库连接URL
	public static String createMysqlUrl(String serverIP,String db){
		// Defaults to port 3306 and the GBK character encoding.
		return createMysqlUrl(serverIP,db,3306,"GBK");
	}
	//创建MYSQL数据库连接URL
	public static String createMysqlUrl(String serverIP,String db,int port,String charset){
		StringBuffer urlBuf=new StringBuffer("jdbc:mysql://");
		urlBuf.append(serverIP);
		urlBuf.append(":");
		urlBuf.append(port);
		urlBuf.append("/");
		urlBuf.append(db);
		// The charset is appended as given, with no escaping.
		urlBuf.append("?useUnicode=true");
		urlBuf.append("&autoReconnect=true");
		urlBuf.append("&zeroDateTimeBehavior=convertToNull");
		urlBuf.append("&characterEncoding=");
		urlBuf.append(charset);
		return urlBuf.toString();
	}

	
	/**
	 * getPreparedStatement(获取PrepareStatement) 
	 * @param sql
	 * @throws Exception
	 */
	public PreparedStatement getPreparedStatement(String sql) throws Exception
	{
		if (!isConnected()) connect();
		return dbConnection.prepareStatement(sql);
	}

	/**
	 * executeQuery(执行查询命令) 
	 * @param sql
	 * @throws Exception
	 */
	public ResultSet executeQuery(String sql) throws Exception
	{
		if (!isStatementCreated()) createDBStatement();
		return dbStatement.executeQuery(sql);
	}

	/**
	 * executeUpdate(执行更新命令) 
	 * @param sql
	 * @throws Exception
	 */
	public int executeUpdate(String sql) throws Exception
	{
		if (!isStatementCreated()) createDBStatement();
		return dbStatement.executeUpdate(sql);
	}
	
	
	/**
	 * getConnection()
	 * @throws Exception
	 */
	public Connection getConnection() throws Exception
	{
		if (!isConnected()) connect();
		return dbConnection;
	}
	
	
	/**
	 * getStatement
	 * @throws Exception
	 */
	public Statement getStatement() throws Exception
	{
		if (!isStatementCreated()) createDBStatement();
		return dbStatement;
	}
	
	/**
	 * setDbURL 
	 * @param dbURL
	 */
	public void setDbURL(String dbURL)
	{
		// Clearing the connected flag forces the next call to reconnect; connect closes the
		// previous connection.
		this.dbURL=dbURL;
		setConnected(false);
	}
	
	/**
	 * setDbDriverName 
	 * @param dbDriverName
	 */
	public void setDbDriverName(String dbDriverName)
	{
		this.dbDriverName=dbDriverName;
		// Marks the driver, connection and statement stale so everything is rebuilt with the new
		// driver.
		setDriverLoaded(false);
	}
	
	/**
	 * setDbUserName 
	 * @param dbUserName
	 */
	public void setDbUserName(String dbUserName)
	{
		this.dbUserName=dbUserName;
		setConnected(false);
	}
	
	/**
	 * setDbUserPwd 
	 * @param dbUserPwd
	 */
	public void setDbUserPwd(String dbUserPwd)
	{
		this.dbUserPwd=dbUserPwd;
		setConnected(false);
	}

	
	/**
	 * Closes the statement before its connection; the next call connects again.
	 */
	public void closeConnection() throws Exception
	{
		closeStatement();
		if (dbConnection != null) dbConnection.close();
		setConnected(false);
	}
	
	public void closeStatement() throws Exception
	{
		if (dbStatement != null) dbStatement.close();
		setStatementCreated(false);
	}
	
	private boolean isDriverLoaded()
	{
		return this.driverLoaded;
	}
	
	private boolean isStatementCreated()
	{
		return this.statementCreated;
	}
	
	private boolean isConnected()
	{
		return this.connected;
	}
	/**
	 * Any loss of connection also invalidates the statement, since a statement belongs to one
	 * connection.
	 */
	private void setConnected(boolean c)
	{
		this.connected=c;
		if (!c) this.statementCreated=false;
	}
	/**
	 * Unloading the driver cascades: the connection and statement must both be recreated.
	 */
	private void setDriverLoaded(boolean d)
	{
		this.driverLoaded=d;
		if (!d)
		{
			this.connected=false;
			this.statementCreated=false;
		}
	}
	private void setStatementCreated(boolean s)
	{
		this.statementCreated=s;
	}
	
	private void loadDriver() throws Exception
	{
		Class.forName(dbDriverName);
		setDriverLoaded(true);
	}
	/**
	 * Loads the driver first if needed and closes any previous connection; the flag is set only
	 * after getConnection succeeds, so a failure retries next time.
	 */
	private void connect() throws Exception
	{
		if (!isDriverLoaded()) loadDriver();
		closeConnection();
        dbConnection=DriverManager.getConnection(dbURL,dbUserName,dbUserPwd);
        setConnected(true);
	}
	/**
	 * Connects on demand and creates one shared statement, reused by executeQuery and
	 * executeUpdate until a setter invalidates it.
	 */
	private void createDBStatement() throws Exception
	{
		if (!isConnected()) connect();
		dbStatement=dbConnection.createStatement();
		setStatementCreated(true);
	}
}
