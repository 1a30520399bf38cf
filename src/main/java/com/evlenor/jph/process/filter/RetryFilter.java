package com.evlenor.jph.process.filter;

import cn.hutool.core.thread.ThreadUtil;

import com.evlenor.jph.process.core.FilterContext;
import com.evlenor.jph.process.core.pojo.FilterRequest;
import com.evlenor.jph.process.core.pojo.FilterResponse;
import com.evlenor.jph.process.exception.ProcessException;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * 可重试的过滤器
 * @param <REQ> 输入参数
 * @param <RESP> 输出参数
 */
@Slf4j
@Data
public abstract class RetryFilter<REQ, RESP> extends ExceptionFilter<REQ, RESP> {

    /**
     * 最大重试次数，默认为1次
     */
    private int retryTime = 1;

    /**
     * 等待时间，默认为1000毫秒
     */
    private long waitMillis = 1000;

    /**
     * Only action is repeated, and each attempt waits waitMillis first. For example, retryTime 3
     * with 1000 ms adds at least 3 s.
     */
    @Override
    protected FilterResponse<RESP> processException(Exception e, FilterRequest<REQ> request, FilterContext context) {
        log.error("[{}]处理异常", getName());
        log.error("报错如下", e);
        int tryTime = 0;
        Exception retryException = e;
        while (tryTime < retryTime) {
            try {
                ThreadUtil.sleep(waitMillis);
                log.info("[{}]进行重试第{}/{}次", getName(), tryTime + 1, retryTime);
                FilterResponse<RESP> response = action(request);
                // A failed response counts as a failed attempt; the first success ends the retries.
                if (!response.checkSuccess()) {
                    throw new ProcessException(response.getMsg());
                }
                return response;
            } catch (Exception retry) {
                log.error("第{}/{}次[{}]重试异常", tryTime+1, retryTime, getName());
                log.error("报错如下", retry);
                retryException = retry;
            } finally {
                tryTime++;
            }
        }
        // The last retry's exception is wrapped; with retryTime 0 or less it is the step's own.
        throw new ProcessException(retryException);
    }
}
