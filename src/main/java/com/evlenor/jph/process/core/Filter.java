package com.evlenor.jph.process.core;

import com.evlenor.jph.process.core.pojo.FilterRequest;
import com.evlenor.jph.process.core.pojo.FilterResponse;

/**
 * <br>
 * <b>功能：</b>上下文动作<br>
 * REQ   请求参数类型
 * RESP  响应参数类型
 */
public interface Filter<REQ, RESP> {

    /**
     * 方法
     *
     * @param request 请求内容
     * @param context 上下文
     * @return response
     */
    FilterResponse<RESP> doAction(FilterRequest<REQ> request, FilterContext context);

    /**
     * 获取过滤器名称
     *
     * @return 过滤器名称
     */
    default String getName() {
        // The default name is the fully qualified class name. Results are stored under this name,
        // so two instances of one class share one result list.
        return this.getClass().getName();
    }

}
