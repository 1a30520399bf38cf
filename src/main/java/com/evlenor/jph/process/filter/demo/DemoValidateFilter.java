/*
 * Sample validation step that checks nothing: it logs its name and returns the request's param as
 * a success, so the same object moves on.
 */
package com.evlenor.jph.process.filter.demo;

import com.evlenor.jph.process.core.pojo.FilterRequest;
import com.evlenor.jph.process.core.pojo.FilterResponse;
import com.evlenor.jph.process.filter.ValidateFilter;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class DemoValidateFilter extends ValidateFilter<DemoRequest> {
    @Override
    protected FilterResponse<DemoRequest> action(FilterRequest<DemoRequest> request) {
        log.info("执行[{}]", getName());
        return FilterResponse.buildSuccess(request.getParam());
    }
}
