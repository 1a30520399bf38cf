/*
 * Filter step that sets up the batch context with BatchContextUtil.init(), then returns the
 * request parameter as a success response.
 */
package com.evlenor.jph.process.filter.trans;

import com.evlenor.jph.process.core.pojo.FilterRequest;
import com.evlenor.jph.process.core.pojo.FilterResponse;
import com.evlenor.jph.process.filter.ValidateFilter;
import com.evlenor.tools.batch.core.BatchContextUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransInitFilter extends ValidateFilter<Object> {
    private static final Logger log = LoggerFactory.getLogger(TransInitFilter.class);


    @Override
    protected FilterResponse<Object> action(final FilterRequest<Object> request) {
        log.info("Batch Context Init ...");
        BatchContextUtil.init();
        // The parameter goes to buildSuccess as the payload; this filter does not read or change
        // it.
        return FilterResponse.buildSuccess(request.getParam());
    }

}
