/*
 * Each FilterRequest gathers the results of every flow run over it, so the demo request printed
 * after the restart also holds the first run's saved results.
 */
package com.evlenor.jph.process.example;

import com.evlenor.jph.process.core.pojo.FilterRequest;
import com.evlenor.jph.process.factory.ProcessFactory;
import com.evlenor.jph.process.filter.demo.DemoProcessFilter;
import com.evlenor.jph.process.filter.demo.DemoRequest;

/**
 * 示例：构建 example.yml 中的流程，执行 demo 与 batch 流程，并从 DemoProcessFilter 重跑 demo 流程
 */
public class Example {

    public static void main(String[] args) {
        // Must come first, since the start and restart calls below look flows up by name from what
        // this loads.
        ProcessFactory.buildContext("example.yml");

        FilterRequest<DemoRequest> demo = new FilterRequest<DemoRequest>().setParam(new DemoRequest());
        ProcessFactory.startProcess("demo", demo);
        ProcessFactory.reStartProcess("demo", demo, DemoProcessFilter.class.getName());
        System.out.println("demo results: " + demo.getResultMap());

        FilterRequest<Object> batch = new FilterRequest<>().setParam("order-42");
        ProcessFactory.startProcess("batch", batch);
        System.out.println("batch results: " + batch.getResultMap());
    }
}
