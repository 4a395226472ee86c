/*
 * Calls UserService and AuditTaskService, which reach a ConsoleServer on a free port through the
 * console.root system property. Each test sets console.root itself, and the AfterEach hook points
 * it back at the running server so that a test aiming it elsewhere does not affect the next one.
 * userCalls shows that repeated lookups still return earlier results after the root is moved to a
 * path the server does not serve, while unservedPathGivesDocumentedValues checks the null, empty,
 * zero and false results for lookups not made before.
 */
package cn.js.icode.system.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.js.icode.config.data.AuditTask;
import cn.js.icode.config.service.AuditTaskService;
import cn.js.icode.system.data.OrganzationScope;
import cn.js.icode.system.data.User;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import console.ConsoleServer;

public class ConsoleClientTest {
	static final long ZHANG = 1042765789025080000L, LI = 1042765789025080001L, WANG = 1042765789025080002L;
	static HttpServer console;
	static String root;

	@BeforeAll
	static void start() throws Exception {
		console = ConsoleServer.start(0, "stubs/console/console-data.json");
		root = "http://127.0.0.1:" + console.getAddress().getPort() + "/";
	}

	@AfterEach
	void pointAtStandIn() {
		System.setProperty("console.root", root);
	}

	@AfterAll
	static void stop() {
		console.stop(0);
	}

	@Test
	public void userCalls() throws Exception {
		System.setProperty("console.root", root);
		User user = UserService.getObject(ZHANG);
		assertEquals("张三", user.getName());
		assertEquals(2L, (long) user.getOrgId());
		// A null organization means no organization filter; the role gives two users, in the order
		// ConsoleServer keeps them.
		List<User> users = UserService.getUserList(null, 1165924487327514624L);
		assertEquals(2, users.size());
		assertEquals(LI, (long) users.get(1).getId());

		OrganzationScope scope = UserService.getOrganizationScope(ZHANG);
		assertTrue(scope.isIn());
		// The scope covers the user's organization and every organization below it, as
		// ConsoleServer walks child organizations, and it renders as an IN clause starting with a
		// space and AND.
		assertEquals(" AND org_id IN (2,3)", scope.toSQLWhere());

		System.setProperty("console.root", root + "gone/");
		assertEquals("张三", UserService.getObject(ZHANG).getName());
		assertEquals(2, UserService.getUserList(null, 1165924487327514624L).size());
	}

	@Test
	public void auditRound() {
		System.setProperty("console.root", root);
		// Two tasks are created for bill L100, one for each auditor of the LEAVE flow, and both
		// start unaudited.
		assertEquals(2, AuditTaskService.createTasks(ZHANG, "LEAVE", "L100"));
		// ConsoleServer appends new tasks to the end, so the new L100 task follows a pending task
		// that LI already had.
		List<AuditTask> mine = AuditTaskService.getMyAuditTaskList(LI, "LEAVE", false, null, null);
		assertEquals(2, mine.size());
		assertEquals("L100", mine.get(1).getBizNo());
		// Page 2 of size 1 starts at index (2 - 1) * 1 = 1, so it holds only the L100 task.
		List<AuditTask> page = AuditTaskService.getMyAuditTaskList(LI, "LEAVE", false, 2, 1);
		assertEquals(1, page.size());
		assertEquals("L100", page.get(0).getBizNo());
		assertTrue(AuditTaskService.getMyAuditTaskList(LI, "LEAVE", true, 1, 10).get(0).isAudited());
		assertEquals(2, AuditTaskService.getMyAuditTaskCount(LI, "LEAVE", false));
		assertEquals(1, AuditTaskService.getMyAuditTaskCount(WANG, "LEAVE", false));
		assertTrue(AuditTaskService.hasPendingAuditTask(WANG, "LEAVE", "L100"));
		// hasPendingAuditTask needs an unaudited task for that user with the same bizCode and
		// bizNo.
		assertFalse(AuditTaskService.hasPendingAuditTask(WANG, "LEAVE", "L002"));

		assertEquals(2, AuditTaskService.getBillAuditTaskList("LEAVE", "L100").size());
		// The HTML form is a table with one row per task holding the auditor's name and state; the
		// text form below gives name, a full-width colon, the state and a newline for each task.
		assertEquals("<table><tr><td>李四</td><td>待审核</td></tr><tr><td>王五</td><td>待审核</td></tr></table>",
				AuditTaskService.getBillAuditTaskHtml("LEAVE", "L100"));
		assertEquals("李四：已审核\n", AuditTaskService.getBillAuditTaskString("LEAVE", "L001"));

		// deletePendingTasks removes the bill's unaudited tasks for all auditors and returns how
		// many it removed, so no tasks remain for L100.
		assertEquals(2, AuditTaskService.deletePendingTasks("LEAVE", "L100"));
		assertFalse(AuditTaskService.hasPendingAuditTask(LI, "LEAVE", "L100"));
		assertEquals(0, AuditTaskService.getBillAuditTaskList("LEAVE", "L100").size());
	}

	@Test
	public void unservedPathGivesDocumentedValues() throws Exception {
		System.setProperty("console.root", root + "gone/");
		// With console.root on an unserved path, single lookups and lists give null, id lists are
		// empty, counts are 0, checks are false and the HTML or text forms are empty strings.
		assertNull(UserService.getObject(WANG));
		assertTrue(UserService.getPermissionOrganizationIds(ZHANG).isEmpty());
		assertNull(UserService.getUserList(4L, null));
		OrganzationScope scope = UserService.getOrganizationScope(ZHANG);
		assertFalse(scope.isIn());
		assertEquals("", scope.toSQLWhere());

		assertEquals(0, AuditTaskService.createTasks(ZHANG, "LEAVE", "L200"));
		assertNull(AuditTaskService.getMyAuditTaskList(LI, "LEAVE", false, null, null));
		assertEquals(0, AuditTaskService.getMyAuditTaskCount(LI, "LEAVE", false));
		assertFalse(AuditTaskService.hasPendingAuditTask(LI, "LEAVE", "L002"));
		assertNull(AuditTaskService.getBillAuditTaskList("LEAVE", "L001"));
		assertEquals("", AuditTaskService.getBillAuditTaskHtml("LEAVE", "L001"));
		assertEquals("", AuditTaskService.getBillAuditTaskString("LEAVE", "L001"));
		assertEquals(0, AuditTaskService.deletePendingTasks("LEAVE", "L002"));
	}
}
