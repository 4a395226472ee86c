/*
 * Tests RabbitPool against a reachable broker. The first test sends one message through a
 * server-named queue and reads it back. The second closes the connection behind every channel it
 * gets, then checks that the pool can still hand out a channel.
 */
package cn.js.icode.common.queue.rabbit.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.GetResponse;

import java.time.Duration;

import org.junit.jupiter.api.Test;

public class RabbitPoolTest {
	@Test
	public void channelPublishesAndReads() throws Exception {
		Channel ch = new RabbitPool().getChannel();
		String queue = ch.queueDeclare().getQueue();
		ch.basicPublish("", queue, null, "消息".getBytes("UTF-8"));
		byte[] body = null;
		// basicGet returns at once, with null when the queue is empty, so it is polled up to 50
		// times at 100 ms intervals, about 5 seconds in all.
		for (int i = 0; body == null && i < 50; i++, Thread.sleep(100)) {
			GetResponse r = ch.basicGet(queue, true);
			body = r != null ? r.getBody() : null;
		}
		assertEquals("消息", new String(body, "UTF-8"));
		ch.close();
	}

	@Test
	public void closedConnectionsDoNotExhaustThePool() {
		RabbitPool pool = new RabbitPool();
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			// 每个连接关闭后，下一次取通道失败一次；失败的连接不能一直占着连接池的 50 个位置
			for (int i = 0; i < 120; i++) {
				Channel ch = pool.getChannel();
				if (ch != null) {
					ch.getConnection().close();
				}
			}
			// After 120 rounds of closed connections, more than twice the pool size, a channel
			// must still come back inside the 60-second limit.
			assertNotNull(pool.getChannel());
		});
	}
}
