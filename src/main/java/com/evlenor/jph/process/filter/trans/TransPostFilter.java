/*
 * Filter step that runs the batch with BatchContextUtil.execBatch(), then returns the request
 * parameter as a success response.
 */
package com.evlenor.jph.process.filter.trans;

import com.evlenor.jph.process.core.pojo.FilterRequest;
import com.evlenor.jph.process.core.pojo.FilterResponse;
import com.evlenor.jph.process.filter.PostFilter;
import com.evlenor.tools.batch.core.BatchContextUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransPostFilter extends PostFilter<Object> {

    private static final Logger log = LoggerFactory.getLogger(TransPostFilter.class);


    @Override
    protected FilterResponse<Object> action(final FilterRequest<Object> request) {
        log.info("Batch Context exec ...");
        // This calls execBatch rather than the init used in TransInitFilter; the parameter is
        // passed to buildSuccess without being read or changed.
        BatchContextUtil.execBatch();
        return FilterResponse.buildSuccess(request.getParam());
    }
}
