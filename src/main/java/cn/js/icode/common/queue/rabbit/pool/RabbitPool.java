/*
 * Hands out RabbitMQ channels from one class-wide pool of connections built by RabbitPoolFactory.
 * getChannel borrows a connection, opens a channel on it and gives the connection straight back.
 * The channel stays open, so one pooled connection can carry channels for several callers.
 */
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
        // The pool allows at most 50 connections, keeps between 5 and 20 idle, and never evicts a
        // connection for idleness because both idle times are negative; the evictor still runs
        // every 60 seconds.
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
		Connection conn = null;
		try{
			conn = objectPool.borrowObject();
			Channel ch = conn.createChannel();
			objectPool.returnObject(conn);
			return ch;
		}catch(Exception e){
			e.printStackTrace();
			// 建不了通道的连接交还连接池作废，不再占用连接数
			try{
				if(conn != null){
					objectPool.invalidateObject(conn);
				}
			}catch(Exception ex){
			}
			return null;
		}
	}
}
