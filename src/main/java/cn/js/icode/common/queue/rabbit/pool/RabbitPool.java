package cn.js.icode.common.queue.rabbit.pool;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * RabbitMQ 连接池
 **/
public class RabbitPool {
	private static GenericObjectPool<Connection> objectPool = null;

	static{
		RabbitPoolFactory factory = new RabbitPoolFactory();
        GenericObjectPoolConfig<Connection> config = new  GenericObjectPoolConfig<Connection>(); 
        config.setMaxTotal(50);
        config.setMaxIdle(20);
        config.setMinIdle(5);
        config.setMinEvictableIdleTimeMillis(-1);
        config.setSoftMinEvictableIdleTimeMillis(-1); 
        config.setTimeBetweenEvictionRunsMillis(60000);
        objectPool = new GenericObjectPool<Connection>(factory,config);
	}
	
		
	/**
	 * 通道
	 * @return
	 */
	public Channel getChannel(){
		if(objectPool == null){
			return null;
		}
		try{
			Connection conn = objectPool.borrowObject();
			Channel ch = conn.createChannel();
			objectPool.returnObject(conn);
			return ch;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
