/**
 * 代理定义，由 JAXB 按字段读取，集合只有 getter 也能填入。
 */
@XmlAccessorType(XmlAccessType.FIELD)
package cn.js.icode.common.service.agent.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
