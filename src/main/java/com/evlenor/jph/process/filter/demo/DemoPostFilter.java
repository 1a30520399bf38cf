/*
 * Sample closing step that logs its name and returns the request's param as a successful response,
 * so the incoming result passes on unchanged.
 */
package com.evlenor.jph.process.filter.demo;

import com.evlenor.jph.process.core.pojo.FilterRequest;
import com.evlenor.jph.process.core.pojo.FilterResponse;
import com.evlenor.jph.process.filter.PostFilter;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DemoPostFilter extends PostFilter<DemoResponse> {
    @Override
    protected FilterResponse<DemoResponse> action(FilterRequest<DemoResponse> request) {
        log.info("执行[{}]", getName());
        return FilterResponse.buildSuccess(request.getParam());
    }
}
