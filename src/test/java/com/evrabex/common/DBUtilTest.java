/*
 * Runs DBUtil against a database on localhost: update counts, a prepared update, reading rows
 * back, reuse after closeConnection or closeStatement, and a wrong password giving SQLException.
 */
package com.evrabex.common;

import static org.junit.Assert.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * DBUtil on MariaDB, with the database and user that .ci/run creates.
 */
public class DBUtilTest {

	private static DBUtil db(String pwd) {
		return new DBUtil(DBUtil.MYSQL_DRIVERNAME, DBUtil.createMysqlUrl("localhost", "message"), "message", pwd);
	}

	@Test
	public void updateQueryAndPreparedStatement() throws Exception {
		DBUtil db = db("message");
		// Dropping first lets reruns start from an empty table whose ids begin at 1.
		db.executeUpdate("DROP TABLE IF EXISTS dbutil_test");
		db.executeUpdate("CREATE TABLE dbutil_test (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(20))");
		// Two default rows get ids 1 and 2 with null names, so executeUpdate must report 2.
		assertEquals(2, db.executeUpdate("INSERT INTO dbutil_test () VALUES (), ()"));

		PreparedStatement ps = db.getPreparedStatement("UPDATE dbutil_test SET name = ? WHERE id = ?");
		ps.setString(1, "张三");
		ps.setInt(2, 2);
		assertEquals(1, ps.executeUpdate());

		ResultSet rs = db.executeQuery("SELECT id, name FROM dbutil_test ORDER BY id");
		assertTrue(rs.next());
		// Row 1 was not matched by the id = 2 update, so its name is still null.
		assertNull(rs.getString("name"));
		assertTrue(rs.next());
		assertEquals(2, rs.getInt("id"));
		assertEquals("张三", rs.getString("name"));
		assertFalse(rs.next());
		db.closeConnection();
	}

	@Test
	public void usedAfterCloseConnectionConnectsAgain() throws Exception {
		DBUtil db = db("message");
		db.executeQuery("SELECT 1").close();
		db.closeConnection();
		ResultSet rs = db.executeQuery("SELECT 2");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		db.closeStatement();
		assertTrue(db.executeQuery("SELECT 3").next());
		db.closeConnection();
	}

	@Test(expected = java.sql.SQLException.class)
	public void wrongPasswordThrowsAtFirstCall() throws Exception {
		db("wrong").executeQuery("SELECT 1");
	}
}
