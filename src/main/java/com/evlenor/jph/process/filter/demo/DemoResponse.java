package com.evlenor.jph.process.filter.demo;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The demo flow's output, set by DemoProcessFilter.
 */
@Data
@Accessors(chain = true)
public class DemoResponse {
    private String message;
}
