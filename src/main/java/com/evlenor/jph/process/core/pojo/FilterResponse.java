package com.evlenor.jph.process.core.pojo;

import com.evlenor.jph.process.core.CodeEnum;

import java.io.Serializable;
import java.util.Objects;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * <br>
 * <b>功能：</b>FilterResponse<br>
 */
@Data
@Accessors(chain = true)
public class FilterResponse<T> implements Serializable {

    /**
     * 响应码 {@link CodeEnum}
     */
    private String code;

    /**
     * 响应信息
     */
    private String msg;

    /**
     * 响应内容，即下一个动作的入参
     */
    private T data;

    /**
     * 本动作的入参
     */
    private Object param;

    public static <T> FilterResponse<T> buildSuccess(T data) {
        return new FilterResponse<T>().setCode(CodeEnum.SUCCEED).setData(data);
    }

    /**
     * An empty response, with no code, is no success.
     */
    public boolean checkSuccess() {
        return Objects.equals(CodeEnum.SUCCEED, code);
    }
}
