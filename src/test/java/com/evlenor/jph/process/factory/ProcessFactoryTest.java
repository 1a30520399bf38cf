/*
 * Tests ProcessFactory end to end. Each test reloads flows from flows.yml, runs a named flow over
 * a FilterRequest, and reads each step's saved results back by step class name. The nested filters
 * build their output from the request param, so the expected strings show the order in which steps
 * ran and how one step's output became the next step's input. The static call counters on Work and
 * Flaky are shared across tests, so a test must reset them before it counts calls.
 */
package com.evlenor.jph.process.factory;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evlenor.jph.process.core.BaseFilter;
import com.evlenor.jph.process.core.CodeEnum;
import com.evlenor.jph.process.core.FilterContext;
import com.evlenor.jph.process.core.pojo.FilterRequest;
import com.evlenor.jph.process.core.pojo.FilterResponse;
import com.evlenor.jph.process.exception.ProcessException;
import com.evlenor.jph.process.factory.anno.Sort;
import com.evlenor.jph.process.factory.pojo.ProcessFlow;
import com.evlenor.jph.process.factory.pojo.ProcessNode;
import com.evlenor.jph.process.factory.pojo.ValidateNode;
import com.evlenor.jph.process.filter.PostFilter;
import com.evlenor.jph.process.filter.ProcessFilter;
import com.evlenor.jph.process.filter.ValidateFilter;
import com.evlenor.jph.process.filter.demo.DemoPostFilter;
import com.evlenor.jph.process.filter.demo.DemoRequest;
import com.evlenor.jph.process.filter.demo.DemoResponse;
import com.evlenor.jph.process.filter.demo.DemoValidateFilter;
import com.evlenor.jph.process.filter.trans.TransPostFilter;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the flows of flows.yml through ProcessFactory, with the steps below.
 */
class ProcessFactoryTest {

    /**
     * Runs before every test, so each test starts from the flows defined in flows.yml.
     */
    @BeforeEach
    void build() {
        ProcessFactory.buildContext("flows.yml");
    }

    @Test
    void configure() {
        assertTrue(ProcessFactory.assemble("flows.yml").containsKey("run"));
        // Only .yml sources are read: a .txt name and a file that cannot be found both give an
        // empty map rather than an error.
        assertTrue(ProcessFactory.assemble("flows.txt").isEmpty());
        assertTrue(ProcessFactory.assemble("missing.yml").isEmpty());
        // Loading the same file twice in one build is expected to fail with ProcessException
        // rather than merge or overwrite.
        assertThrows(ProcessException.class, () -> ProcessFactory.buildContext(Arrays.asList("flows.yml", "flows.yml")));

        // A flow built by hand, with DemoValidateFilter as its validate step and Work as its
        // process step, is expected to be refused by buildContext.
        ValidateNode validate = new ValidateNode();
        validate.setClzName(DemoValidateFilter.class.getName());
        ProcessNode process = new ProcessNode();
        process.setClzName(Work.class.getName());
        ProcessFlow flow = new ProcessFlow();
        flow.setValidateConfigs(Collections.singletonList(validate));
        flow.setProcessConfigs(Collections.singletonList(process));
        assertThrows(ProcessException.class, () -> ProcessFactory.buildContext(Collections.singletonMap("bad", flow)));

        // Linked steps, and a step that holds its context, can be printed and hashed.
        FilterContext linked = new FilterContext();
        linked.addFilter(First.class.getName(), new First());
        linked.addFilter("a", new Link());
        linked.addFilter("b", new Link());
        // A null context argument and steps that return null must not make the chain throw.
        linked.doAction(new FilterRequest<>().setParam("x"), null);
        assertDoesNotThrow(() -> linked.toString() + linked.hashCode());
    }

    @Test
    void runHandsEachOutputOnAndSavesIt() {
        // Trace for "x": First gives "x1", Second takes that as its param and gives "x12", Work
        // makes "x12w", and Post passes "x12w" on unchanged.
        FilterRequest<Object> request = run("run", "x");
        FilterResponse first = request.getLastResult(First.class.getName());
        // Each saved response keeps the input it was given as param and its output as data.
        assertEquals("x", first.getParam());
        assertEquals("x1", first.getData());
        // Second is listed first, but @Sort puts First before it.
        assertEquals("x12w", data(request, Post.class));
        // A flow that does not save results and a flow name that was never loaded both finish
        // without throwing and leave the result map null.
        assertNull(run("nosave", "x").getResultMap());
        assertNull(run("unknown", "x").getResultMap());
    }

    @Test
    void failureResponseStopsTheFlow() {
        FilterRequest<Object> request = new FilterRequest<>().setParam("x");
        // Reject answers UNEXPECTED rather than SUCCEED, so checkSuccess fails, the flow stops,
        // and Reject's msg appears in the exception text.
        ProcessException e = assertThrows(ProcessException.class, () -> ProcessFactory.startProcess("reject", request));
        assertTrue(e.getMessage().contains("rejected"));
        // Nothing is saved when a validate step ends the flow.
        assertNull(request.getResultMap());

        // Refuse follows Work and keeps answering a failure response.
        Work.CALLS.set(0);
        // Only the no-arg Refuse constructor supplies "refused", so this message shows the factory
        // built Refuse through that constructor.
        e = assertThrows(ProcessException.class, () -> run("refuse", "x"));
        assertTrue(e.getMessage().contains("refused"));
        // Work is counted once, so the failure response did not make earlier steps run again.
        assertEquals(1, Work.CALLS.get());
    }

    @Test
    void postStepRunsAfterAFailedOne() {
        // TransPostFilter throws: no batch context was opened.
        FilterRequest<Object> request = run("post", "x");
        // The post step that threw still has a saved response, with null data, and the next post
        // step still runs and gets "x".
        assertNull(data(request, TransPostFilter.class));
        assertEquals("x", data(request, Post.class));
    }

    @Test
    void retryTimeComesFromTheYaml() {
        // The counter is static, so it is reset before this test counts calls.
        Flaky.CALLS.set(0);
        // Flaky throws on calls 1 and 2 and succeeds on call 3, so the retry3 flow goes on: "x"
        // becomes "xok", and Post ends with "xokw".
        FilterRequest<Object> request = run("retry3", "x");
        assertEquals("xok", data(request, Flaky.class));
        assertEquals("xokw", data(request, Post.class));
        assertEquals(3, Flaky.CALLS.get());

        Flaky.CALLS.set(0);
        // With no retries Flaky runs once, and its IllegalStateException reaches the caller as the
        // cause of a ProcessException.
        ProcessException e = assertThrows(ProcessException.class, () -> run("retry0", "x"));
        assertTrue(e.getCause() instanceof IllegalStateException);
        assertEquals(1, Flaky.CALLS.get());
    }

    @Test
    void restartRerunsFromTheSavedInput() {
        FilterRequest<Object> request = run("run", "x");
        // Restarting at Work re-runs Work and the steps after it from Work's saved input "x12", so
        // each has two saved results and Post again ends with "x12w".
        ProcessFactory.reStartProcess("run", request, Work.class.getName());
        assertEquals(2, request.getResults(Work.class.getName()).size());
        assertEquals(2, request.getResults(Post.class.getName()).size());
        assertEquals("x12w", data(request, Post.class));

        // "post" has no config block; "nosave" does not save results.
        request = run("post", "x");
        ProcessFactory.reStartProcess("post", request, Post.class.getName());
        assertEquals(2, request.getResults(Post.class.getName()).size());
        request = new FilterRequest<>().setParam("x");
        // Restarting a flow that saved nothing is expected to leave the param as it was and not
        // throw.
        ProcessFactory.reStartProcess("nosave", request, First.class.getName());
        assertEquals("x", request.getParam());
    }

    @Test
    void contextReachesEveryStep() {
        // Context info added to the factory is read through getContext by validate steps and post
        // steps alike.
        ProcessFactory.addContextInfo("tenant", "acme");
        FilterRequest<Object> request = run("context", "x");
        // Tenant appends the context value to its param: "x" plus "acme" gives "xacme".
        assertEquals("xacme", data(request, Tenant.class));
        assertEquals("acme", data(request, TenantPost.class));
    }

    @Test
    void demoFlowSaysHello() {
        // DemoPostFilter's data is a DemoResponse, so the result is cast before its message is
        // read.
        DemoResponse response = (DemoResponse) data(run("demo", new DemoRequest()), DemoPostFilter.class);
        assertEquals("hello", response.getMessage());
    }

    @Test
    void batchFlowPassesItsParamThrough() {
        // The batch flow's TransPostFilter returns the param "order" unchanged as its data.
        assertEquals("order", data(run("batch", "order"), TransPostFilter.class));
    }

    /**
     * Returns the same request it started, so callers can read the results that startProcess
     * stored on it.
     */
    private static FilterRequest<Object> run(String flow, Object param) {
        FilterRequest<Object> request = new FilterRequest<>().setParam(param);
        ProcessFactory.startProcess(flow, request);
        return request;
    }

    /**
     * Reads the data of the latest saved response for a step, keyed by the step class's full name.
     */
    private static Object data(FilterRequest<Object> request, Class<?> step) {
        return request.getLastResult(step.getName()).getData();
    }

    /**
     * Index 1 sorts before index 2, so First runs ahead of Second whatever order the flow lists
     * them in.
     */
    @Sort(index = 1)
    public static class First extends ValidateFilter<Object> {
        @Override
        protected FilterResponse<Object> action(FilterRequest<Object> request) {
            return FilterResponse.buildSuccess(request.getParam() + "1");
        }
    }

    @Sort(index = 2)
    public static class Second extends ValidateFilter<Object> {
        @Override
        protected FilterResponse<Object> action(FilterRequest<Object> request) {
            return FilterResponse.buildSuccess(request.getParam() + "2");
        }
    }

    /**
     * Answers with a failure code and message instead of throwing, so the tests can see how a
     * failure response ends a flow.
     */
    public static class Reject extends ValidateFilter<Object> {
        @Override
        protected FilterResponse<Object> action(FilterRequest<Object> request) {
            return new FilterResponse<Object>().setCode(CodeEnum.UNEXPECTED).setMsg("rejected");
        }
    }

    public static class Work extends ProcessFilter<Object, Object> {
        /**
         * Shared by every run and every test, so tests reset it before counting.
         */
        static final AtomicInteger CALLS = new AtomicInteger();

        @Override
        protected FilterResponse<Object> action(FilterRequest<Object> request) {
            CALLS.incrementAndGet();
            return FilterResponse.buildSuccess(request.getParam() + "w");
        }
    }

    /** Declares a constructor with an argument before the no-arg one that the factory takes. */
    public static class Refuse extends ProcessFilter<Object, Object> {
        private final String msg;

        public Refuse(String msg) {
            this.msg = msg;
        }

        public Refuse() {
            this("refused");
        }

        @Override
        protected FilterResponse<Object> action(FilterRequest<Object> request) {
            return new FilterResponse<Object>().setCode(CodeEnum.UNEXPECTED).setMsg(msg);
        }
    }

    /** Throws on its first two calls. */
    public static class Flaky extends ProcessFilter<Object, Object> {
        /**
         * Static, so calls add up across runs and retries until it is reset.
         */
        static final AtomicInteger CALLS = new AtomicInteger();

        @Override
        protected FilterResponse<Object> action(FilterRequest<Object> request) {
            // incrementAndGet returns 1, then 2, then 3, so the first two calls throw and the
            // third succeeds.
            if (CALLS.incrementAndGet() < 3) {
                throw new IllegalStateException("flaky");
            }
            return FilterResponse.buildSuccess(request.getParam() + "ok");
        }
    }

    public static class Link extends BaseFilter<Object, Object> {
        @Override
        public FilterResponse<Object> doAction(FilterRequest<Object> request, FilterContext context) {
            // Returns no response at all, so the chain test covers a step that gives nothing back.
            return null;
        }
    }

    /**
     * Passes its param on as data, so its result shows what the step before it handed over.
     */
    public static class Post extends PostFilter<Object> {
        @Override
        protected FilterResponse<Object> action(FilterRequest<Object> request) {
            return FilterResponse.buildSuccess(request.getParam());
        }
    }

    public static class Tenant extends ValidateFilter<Object> {
        @Override
        protected FilterResponse<Object> action(FilterRequest<Object> request) {
            // Concatenating through "" makes a missing context value appear as "null" in the
            // output rather than throw.
            return FilterResponse.buildSuccess(request.getParam() + "" + getContext().getContext("tenant"));
        }
    }

    public static class TenantPost extends PostFilter<Object> {
        @Override
        protected FilterResponse<Object> action(FilterRequest<Object> request) {
            // Returns the context value itself, so the test can see that it reached a post step.
            return FilterResponse.buildSuccess(getContext().getContext("tenant"));
        }
    }
}
