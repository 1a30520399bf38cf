/*
 * Sample retryable step that ignores its input, logs its name and returns a successful
 * DemoResponse with message "hello", built anew on each call, retries included.
 */
package com.evlenor.jph.process.filter.demo;

import com.evlenor.jph.process.core.pojo.FilterRequest;
import com.evlenor.jph.process.core.pojo.FilterResponse;
import com.evlenor.jph.process.filter.ProcessFilter;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DemoProcessFilter extends ProcessFilter<DemoRequest, DemoResponse> {


    @Override
    protected FilterResponse<DemoResponse> action(FilterRequest<DemoRequest> request) {
        log.info("执行[{}]", getName());
        return FilterResponse.buildSuccess(new DemoResponse().setMessage("hello"));
    }
}
