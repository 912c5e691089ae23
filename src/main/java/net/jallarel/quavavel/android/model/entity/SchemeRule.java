/*
 * Immutable pair of a keyword to look for in a non-http(s) link and a flag that decides whether
 * the browser closes after handing the link on; both are fixed by the constructor.
 */
package net.jallarel.quavavel.android.model.entity;

/**
 * 非 http(s) 链接的处理规则：链接含有 keyword 时交给外部应用打开
 */
public class SchemeRule {

    private final String keyword;

    /**
     * 1：打开外部应用后结束浏览器
     */
    private final int finishFlag;

    public SchemeRule(String keyword, int finishFlag) {
        this.keyword = keyword;
        this.finishFlag = finishFlag;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getFinishFlag() {
        return finishFlag;
    }
}
