package ims.script;

import cms.server.content.RequestContent;

import ims.engine.IMSQuestionaireStorage;
import ims.objects.WebItem;
import ims.objects.WebQuestion;

/**
 * Этот интерфейс будет вызываться из автоматически сгененированных классов
 */
public interface ScriptJavaCallInterface {

	/**
	 * Выполняет неусловый скрипт
	 * 
	 * @param rq объект запроса
	 * @param questionResources информация касающаяся вопроса
	 * @param question контейнер в котором хрнены ответы на вопросы
	 * @throws ScriptRunException
	 * @throws ScriptGoException
	 * @throws ScriptBreakException
	 */
	public void executeScriptUncond(RequestContent rq
			, WebItem questionResources
			, WebQuestion question
			, IMSQuestionaireStorage resources) throws ScriptRunException, ScriptGoException, ScriptBreakException;


	/**
	 * Выполняет скрипт который будет выполнен ДО отображения HTML вопроса.
	 * Из него например можно определить значения которые будут подставляться вместо #VAR_NAME# в тексте вопроса
	 * 
	 * @param rq объект запроса
	 * @param questionResources информация касающаяся вопроса
	 * @param question контейнер в котором хрнены ответы на вопросы
	 * @throws ScriptRunException
	 * @throws ScriptGoException
	 * @throws ScriptBreakException
	 */
	public void executeScriptBefore(RequestContent rq
			, WebItem questionResources
			, WebQuestion question
			, IMSQuestionaireStorage resources) throws ScriptRunException, ScriptGoException, ScriptBreakException;
	
	
	/**
	 * Выполняет скрипт который будет выполнен ПОСЛЕ отображения HTML вопроса.
	 * 
	 * @param rq объект запроса
	 * @param questionResources информация касающаяся вопроса
	 * @param question контейнер в котором хрнены ответы на вопросы
	 * @throws ScriptRunException
	 * @throws ScriptGoException
	 * @throws ScriptBreakException
	 */
	public void executeScriptAfter(RequestContent rq
			, WebItem questionResources
			, WebQuestion question
			, IMSQuestionaireStorage resources) throws ScriptRunException, ScriptGoException, ScriptBreakException;
	
	
	/**
	 * версия используемой в скрипте библиотеки
	 *
	 * @return версия библиотеки
	 */
	public String getVersion();
}
