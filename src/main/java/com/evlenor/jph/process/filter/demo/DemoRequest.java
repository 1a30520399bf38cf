/*
 * Empty request type for the demo filters, holding no fields.
 */
package com.evlenor.jph.process.filter.demo;

import lombok.Data;

@Data
public class DemoRequest {
}
