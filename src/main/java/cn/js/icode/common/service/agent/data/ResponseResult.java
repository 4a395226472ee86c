/*
 * A single from/to value mapping in a reply; it adds nothing to RequestParam.
 */
package cn.js.icode.common.service.agent.data;

public class ResponseResult extends RequestParam {
}
