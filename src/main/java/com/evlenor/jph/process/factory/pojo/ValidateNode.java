package com.evlenor.jph.process.factory.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * 参数校验节点
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class ValidateNode extends BaseNode {}
