/*
 * Answers the checkFallbackBehavior command by checking that a submitted fallback behavior can be
 * parsed and resolved. It requires type and operateMode to be integers and behavior to be
 * non-empty, and only inspects type 2, which it parses as an RPC block-fallback behavior. For that
 * type, operateMode 1 with a blank response class name returns the named method's return type;
 * otherwise it resolves the fallback object and returns it as JSON. Each failure is returned as a
 * failure response wrapping an IllegalArgumentException instead of being thrown.
 */
package com.alibaba.csp.sentinel.setting.handler;

import com.alibaba.csp.sentinel.command.CommandHandler;
import com.alibaba.csp.sentinel.command.CommandRequest;
import com.alibaba.csp.sentinel.command.CommandResponse;
import com.alibaba.csp.sentinel.command.annotation.CommandMapping;
import com.alibaba.csp.sentinel.setting.SentinelServiceDiscoveryUtil;
import com.alibaba.csp.sentinel.setting.fallback.BlockFallbackConfig;
import com.alibaba.csp.sentinel.setting.fallback.BlockFallbackUtils;
import com.alibaba.csp.sentinel.util.StringUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

@CommandMapping(name = "checkFallbackBehavior", desc = "check fallback behavior legal")
public class FallbackBehaviorCheckCommandHandler implements CommandHandler<String> {

    @Override
    public CommandResponse<String> handle(CommandRequest request) {
        String behavior = request.getParam("behavior");
        String typeStr = request.getParam("type");
        String method = request.getParam("method");
        String operateMode = request.getParam("operateMode");
        Integer fallbackType;
        Integer rpcOperateMode;
        // Both values are parsed together. A missing or non-numeric value in either one, such as
        // type "abc", fails here, and the message names both raw values.
        try {
            fallbackType = Integer.valueOf(typeStr);
            rpcOperateMode = Integer.valueOf(operateMode);
        } catch (Exception ex) {
            return CommandResponse.ofFailure(new IllegalArgumentException("invalid fallback type: " + typeStr + " or operate type：" + operateMode));
        }
        // This runs after numeric parsing, so a bad type is reported before a missing behavior.
        if (StringUtil.isEmpty(behavior)) {
            return CommandResponse.ofFailure(new IllegalArgumentException("fallback behavior data is required"));
        }
        switch (fallbackType){
            // Type 2 is the only branch; any other numeric type skips inspection and reaches the
            // generic success at the end.
            case 2:
                try{
                    BlockFallbackConfig.RpcBlockFallbackBehavior fallbackBehavior =  JSON.parseObject(behavior, BlockFallbackConfig.RpcBlockFallbackBehavior.class);
                    fallbackBehavior.getRpcRespFallbackClassName();
                    // For example, operateMode "1" with rpcRespFallbackClassName "  " trims to
                    // empty, so no class is resolved and the method's return type is looked up
                    // instead. A null class name throws here, and the outer catch reports it.
                    if(rpcOperateMode == 1 && fallbackBehavior.getRpcRespFallbackClassName().trim().isEmpty())
                    {
                        try{
                            String returnType = SentinelServiceDiscoveryUtil.getMethodReturnType(method);
                            // A null result means the method could not be found.
                            if(returnType == null)
                                return CommandResponse.ofFailure(new IllegalArgumentException("No Such Method: " + method));
                            else
                                return CommandResponse.ofSuccess(returnType);
                        }catch(NoClassDefFoundError e){
                            return CommandResponse.ofFailure(new IllegalArgumentException("ReturnType not found: " + e));
                        }catch(Exception e){
                            return CommandResponse.ofFailure(new IllegalArgumentException("Failed to resolve fallback: " + e));
                        }
                    }
                    try{
                        Object object = BlockFallbackUtils.resolveRpcFallbackObjectInstance(fallbackBehavior);
                        // The resolved instance is serialized so the caller sees what the fallback
                        // would return.
                        return CommandResponse.ofSuccess(JSON.toJSONString(object));
                    }catch(ClassNotFoundException e){
                        return CommandResponse.ofFailure(new IllegalArgumentException("Class Def Error: " + e));
                    }catch(JSONException e){
                        return CommandResponse.ofFailure(new IllegalArgumentException("The JSON Body doesn't match ReturnType ClassName"));
                    }catch(Exception e){
                        return CommandResponse.ofFailure(new IllegalArgumentException("Failed to resolve fallback: " + e));
                    }
                }catch (Exception e) {
                    return CommandResponse.ofFailure(new IllegalArgumentException("Failed to resolve fallback: " + e));
                }
        }
        // Only reached for types other than 2.
        return CommandResponse.ofSuccess("command success");
    }
}
