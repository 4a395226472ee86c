/*
 * Calls static UserService lookups for an organization scope, one user and user lists with
 * hard-coded ids, then prints each result, mostly as fastjson JSON, to the console.
 */
package cn.js.tools;

import cn.js.icode.common.exception.ICodeException;
import cn.js.icode.system.data.OrganzationScope;
import cn.js.icode.system.data.User;
import cn.js.icode.system.service.UserService;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class UserTest {
    public static void main(String[] args) throws ICodeException {
        OrganzationScope ss= UserService.getOrganizationScope(1042765789025080000L);
        // The brackets show exactly where the generated text starts and ends, so an empty or
        // space-padded clause is visible.
        System.out.println("["+ss.toSQLWhere()+"]");
        User user=UserService.getObject(1042765789025080000L);
        System.out.println(JSON.toJSONString(user));
        List<User> uList=UserService.getUserList(null,1165924487327514624L);
        System.out.println(JSON.toJSONString(uList));
        uList=UserService.getUserList(null,1165924487327514625L);
        System.out.println(JSON.toJSONString(uList));
        // Same arguments as the first list query, so this output can be checked against that
        // earlier printed list.
        uList=UserService.getUserList(null,1165924487327514624L);
        System.out.println(JSON.toJSONString(uList));
    }
}
