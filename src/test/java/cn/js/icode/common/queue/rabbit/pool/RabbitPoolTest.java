package cn.js.icode.common.queue.rabbit.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.GetResponse;

import org.junit.jupiter.api.Test;

public class RabbitPoolTest {
	@Test
	public void channelPublishesAndReads() throws Exception {
		Channel ch = new RabbitPool().getChannel();
		String queue = ch.queueDeclare().getQueue();
		ch.basicPublish("", queue, null, "消息".getBytes("UTF-8"));
		byte[] body = null;
		for (int i = 0; body == null && i < 50; i++, Thread.sleep(100)) {
			GetResponse r = ch.basicGet(queue, true);
			body = r != null ? r.getBody() : null;
		}
		assertEquals("消息", new String(body, "UTF-8"));
		ch.close();
	}
}
