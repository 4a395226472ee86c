/*
 * commons-pool2 factory through which a pool creates, wraps and closes RabbitMQ connections. Each
 * create builds a new ConnectionFactory from the rabbit.host, rabbit.port, rabbit.username and
 * rabbit.password settings, so changed settings affect only connections made afterwards.
 */
package cn.js.icode.common.queue.rabbit.pool;

import cn.js.icode.common.config.Config;

import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * RabbitMQ 连接工厂，按 rabbit.* 配置建立连接。
 **/
public class RabbitPoolFactory extends BasePooledObjectFactory<Connection> {
	@Override
	public Connection create() throws Exception {
		ConnectionFactory cf = new ConnectionFactory();
		cf.setHost(Config.getProperty("rabbit.host"));
		// A missing rabbit.port makes parseInt throw, and the pool sees the create as failed.
		cf.setPort(Integer.parseInt(Config.getProperty("rabbit.port")));
		cf.setUsername(Config.getProperty("rabbit.username"));
		cf.setPassword(Config.getProperty("rabbit.password"));
		return cf.newConnection();
	}

	@Override
	public PooledObject<Connection> wrap(Connection conn) {
		return new DefaultPooledObject<Connection>(conn);
	}

	@Override
	public void destroyObject(PooledObject<Connection> p) throws Exception {
		p.getObject().close();
	}
}
